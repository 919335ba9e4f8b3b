/*
 * Declares the open and close pair that a screen calls around its use of a store.
 */
package app.files;

/**
 * A store that MediaActivity opens when its screen resumes and closes when it pauses.
 */
public interface DataSource {
    void open();

    void close();
}
