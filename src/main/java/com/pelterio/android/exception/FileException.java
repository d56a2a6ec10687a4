package com.pelterio.android.exception;

/**
 * An exception which will be thrown in the case of a problem when interacting with a file
 */
class FileException extends Exception
{
    /**
     * Package-private and checked: only code in com.pelterio.android.exception can name it, and
     * callers must catch or declare it. The fixed serial version keeps serialized instances
     * readable across builds.
     */
    private static final long serialVersionUID = 1296651469535812635L;

    /**
     * The default constructor of a file exception
     */
    public FileException()
    {
        super();
    }

    /**
     * The  constructor of a file exception
     *
     * @param message The message for the exception
     */
    public FileException(String message)
    {
        super(message);
    }

    /**
     * The  constructor of a file exception
     *
     * @param cause The exception that caused the exception
     */
    public FileException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The  constructor of a file exception
     *
     * @param message The message for the exception
     * @param cause   The exception that caused the exception
     */
    public FileException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
