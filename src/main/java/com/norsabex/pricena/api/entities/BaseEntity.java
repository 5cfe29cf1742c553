/*
 * Package-private, empty Serializable type; it declares no fields or methods of its own.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

class BaseEntity implements Serializable {
}
