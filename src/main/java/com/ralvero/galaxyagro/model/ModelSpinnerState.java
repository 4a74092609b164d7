package com.ralvero.galaxyagro.model;

/**
 * A state for the state spinner, built by hand. toString returns the name for display.
 */
public class ModelSpinnerState {

    String state_id;
    String state_name;

    public ModelSpinnerState(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    @Override
    public String toString() {
        return state_name;
    }
}
