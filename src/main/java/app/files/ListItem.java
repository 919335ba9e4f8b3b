package app.files;

/**
 * A row of a ListBinder list.
 */
public interface ListItem {
    /**
     * @return The row's view type, an index into the binder's layout ids.
     */
    int getItemType();
}
