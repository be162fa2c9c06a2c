/*
 * Checked exception (it extends Exception) that carries a module name and an integer code
 * alongside the message and an optional cause, and exposes each through an accessor.
 */
package com.gardatix.renvodex.sender;

@SuppressWarnings ("unused")
public class RenvoDexRuntimeException extends Exception
{
    public RenvoDexRuntimeException (
        final String module,
        final int    code,
        final String message
    )
    {
        super (message);

        module_ = module;
        code_   = code;
    }

    public RenvoDexRuntimeException (
        final String    module,
        final int       code,
        final String    message,
        final Exception cause
    )
    {
        super (message, cause);

        module_ = module;
        code_   = code;
    }





    // Returns the cause's toString, or an empty string when no cause was given.
    public String cause ()
    {
        final Throwable cause = getCause ();

        return cause != null ? cause.toString () : "";
    }

    public int code ()
    {
        return code_;
    }

    public String message ()
    {
        return getMessage ();
    }

    public String module ()
    {
        return module_;
    }





    private final int code_;
    private final String module_;
};
