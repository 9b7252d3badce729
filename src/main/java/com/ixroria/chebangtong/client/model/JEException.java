package com.ixroria.chebangtong.client.model;

/**
 * JE Exception
 * 
 */
public class JEException extends Exception {

    /**
     * constructor
     *
     * @param ee Exception
     */
    public JEException(final Exception ee) {
        // Keeps the given exception as the cause, so its stack trace stays reachable.
        super(ee);
    }
}
