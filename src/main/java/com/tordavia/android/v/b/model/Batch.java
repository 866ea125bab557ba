package com.tordavia.android.v.b.model;

/**
 * One entry of the batch spinner.
 */
public class Batch {

    private String batch_name;

    public Batch(String batch_name) {
        this.batch_name = batch_name;
    }

    public String getBatch_name() {
        return batch_name;
    }
}
