/*
 * Generic response wrapper with a status flag, a message and a result of the type parameter;
 * FragmentTestimonial checks getStatus before reading getResult.
 */
package com.ralvero.galaxyagro.model;

/* Base class to recive the response */
public class BaseRetroResponse<model> {

    public String message;

    public boolean status;

    public model result;

    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public model getResult() {
        return result;
    }
}
