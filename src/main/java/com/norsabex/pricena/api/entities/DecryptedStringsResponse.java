/*
 * Gson target holding the pid and sid values returned by the decrypted strings call.
 */
package com.norsabex.pricena.api.entities;

import java.io.Serializable;

public class DecryptedStringsResponse implements Serializable {

    public String pid;
    public String sid;
}
