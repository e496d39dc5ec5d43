package com.pribevio.rbloois.io;

/**
 * General interface for tabular output: a header followed by records.
 */
public interface ResultOutputStream {
    public void startHeader();

    public void outputHeaderField(String label);

    public void endHeader();

    /**
     * Record fields go between startRecord and endRecord, just as header fields go between
     * startHeader and endHeader.
     */
    public void startRecord();

    public void outputField(String format, Object field);

    public void outputField(int value);

    public void endRecord();
}
