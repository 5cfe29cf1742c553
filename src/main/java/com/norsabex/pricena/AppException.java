/*
 * A checked exception with no fields, constructors or message of its own.
 */
package com.norsabex.pricena;

class AppException extends Exception {
}
