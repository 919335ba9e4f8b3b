/*
 * Binds the safe-folder rows held in the activity's items list to their layouts through
 * ListBinder. createItemView sets up each new row once, wiring the activity's click and long-click
 * listeners onto every image cell of content and folder rows. bindView then fills a row for its
 * position. In a content or folder row each entry takes one cell: the cell's tag carries an
 * integer key that is checked against the activity's selection map, its image comes from the
 * activity's icons or its loadImage, and unused cells are hidden.
 */
package com.renneza.timelock.pro.android.viewer;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.files.ListBinder;

import com.renneza.timelock.pro.android.ContentGroup;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.FoldersGroup;
import com.renneza.timelock.pro.android.GroupItem;
import com.renneza.timelock.pro.android.GroupType;
import com.renneza.timelock.pro.android.LabeledPositioned;
import com.renneza.timelock.pro.android.ListFileItem;
import com.renneza.timelock.pro.android.Positioned;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;

import common.view.FullWidthImageView;

import java.util.ArrayList;

class GroupAdapter extends ListBinder {
    /**
     * The owning activity supplies the item list, listeners, selection map, icons and image
     * loading; the adapter keeps no other state.
     */
    final SafeFolderActivity shelf;

    GroupAdapter(SafeFolderActivity shelf, int[] layouts) {
        super(layouts);
        this.shelf = shelf;
    }

    @Override
    public View createItemView(int position, int viewType, ViewGroup root) {
        View view = super.createItemView(position, viewType, root);

        // View types are GroupType ordinals, so this test and the values() lookup in bindView both
        // depend on the enum order.
        if (viewType == GroupType.GroupContent.ordinal() || viewType == GroupType.GroupFolders.ordinal()) {
            DisplayMetrics metrics = shelf.getResources().getDisplayMetrics();
            // Screen width in inches times four: 1080 px at 480 dpi gives 2.25 * 4 = 9 px of
            // bottom padding.
            int paddingBottom = (int) ((metrics.widthPixels / (metrics.densityDpi * 1f)) * 4);
            View shelfContainer = view.findViewById(R.id.shelfContainer);
            shelfContainer.setPadding(0, 0, 0, paddingBottom);

            // Loops over imageIds but looks up imageContainerIds, so the container array must be
            // at least as long as the image array. Listeners are attached once per created view,
            // not on every bind.
            for (int i = 0; i < SafeFolderActivity.imageIds.length; ++i) {
                View imageFrame = view.findViewById(SafeFolderActivity.imageContainerIds[i]);
                imageFrame.setOnClickListener(shelf.itemClickListener);
                imageFrame.setOnLongClickListener(shelf.longClickListener);
            }
        }

        if (viewType == GroupType.GroupFolderHeader.ordinal()) {
            TextView title = (TextView) view.findViewById(R.id.title);
            // The folder header title is fixed here, which is why bindView leaves
            // GroupFolderHeader rows untouched.
            title.setText(R.string.safe_folder_title);
        }

        return view;
    }

    @Override
    public ArrayList getItems() {
        // Returns the activity's own list directly, so changes to shelf.items change what the
        // adapter shows.
        return shelf.items;
    }

    @Override
    public void bindView(int position, int viewType, View view) {
        GroupItem group = (GroupItem) getItem(position);
        // Throws ArrayIndexOutOfBoundsException if viewType is not an ordinal of GroupType.
        GroupType type = GroupType.values()[viewType];

        switch (type) {
            case GroupHeader:
                TextView title = (TextView) view.findViewById(R.id.title);
                // A header with no group or no title view keeps whatever text it had.
                if (group != null && title != null)
                    title.setText(group.getTitle());
                break;
            case GroupFolderHeader:
                break;
            case GroupEmpty:
                break;
            default:
                // With no group, every cell is painted the row's grey and the method stops;
                // visibility, tags and images are left as they were.
                if (group == null) {
                    for (int i = 0; i < SafeFolderActivity.imageContainerIds.length; ++i) {
                        View container = view.findViewById(SafeFolderActivity.imageContainerIds[i]);
                        container.setBackgroundColor(0xFF545454);
                    }
                    break;
                }

                // Cell i shows entry i, so a group must hold no more items than there are cells;
                // the loop after this one hides the rest. A null entry, or a group that is neither
                // ContentGroup nor FoldersGroup, skips the cell, which then keeps its previous
                // state.
                for (int i = 0; i < group.getItemCount(); ++i) {
                    Object entry = null;

                    if (group instanceof ContentGroup) {
                        ContentGroup contentGroup = (ContentGroup) group;
                        entry = contentGroup.getItems().get(i);
                    } else if (group instanceof FoldersGroup) {
                        FoldersGroup foldersGroup = (FoldersGroup) group;
                        entry = foldersGroup.getFolders().get(i);
                    }

                    if (entry == null)
                        continue;

                    ListFileItem item = null;
                    Positioned pos = null;

                    // files use their own key, folders a negated position
                    int viewTypeEntry = 0;
                    if (entry instanceof ListFileItem) {
                        item = (ListFileItem) entry;
                        viewTypeEntry = item.getId();
                    } else if (entry instanceof Positioned) {
                        pos = (Positioned) entry;
                        // An entry that is neither kind keeps key 0.
                        viewTypeEntry = -pos.getId();
                    }

                    View container = view.findViewById(SafeFolderActivity.imageContainerIds[i]);

                    container.setVisibility(View.VISIBLE);
                    // The tag carries the same key used for the selection check below, e.g. file
                    // id 7 is tagged 7 and folder id 3 is tagged -3.
                    container.setTag(Integer.valueOf(viewTypeEntry));
                    // Selected entries get the white selection shape. Every unselected cell, file
                    // or folder, has its background resource cleared to 0.
                    if (shelf.getSelectedItems().containsKey(viewTypeEntry)) {
                        container.setBackgroundResource(R.drawable.shape_selection_white);
                    } else {
                        if (viewTypeEntry < 0) {
                            container.setBackgroundResource(0);
                        } else {
                            if (entry instanceof ListFileItem && item.getFileType() != FileType.Photo.ordinal()
                                    && item.getFileType() != FileType.Video.ordinal()) {
                                container.setBackgroundResource(0);
                            } else {
                                container.setBackgroundResource(0);
                            }
                        }
                    }

                    // Found through the parallel imageIds array at the same index as the
                    // container.
                    FullWidthImageView bitmap = ((FullWidthImageView) view.findViewById(SafeFolderActivity.imageIds[i]));

                    // File types other than photo, video, PDF, Word and Excel leave the image
                    // unchanged.
                    if (entry instanceof ListFileItem) {
                        if (item.getFileType() == FileType.Photo.ordinal() || item.getFileType() == FileType.Video.ordinal()) {
                            // The app icon is shown first. loadImage then fills this view. With
                            // the cache option on it loads the plain thumbnail (getName) as a file;
                            // otherwise it decrypts the encrypted thumbnail (getPath).
                            bitmap.setImageBitmap(shelf.getAppIcon());
                            if (((TimeLockApplication) shelf.getApplication()).isCacheOptionEnabled())
                                shelf.loadImage(item.getThumbnail(), bitmap, false);
                            else
                                shelf.loadImage(item.getEncThumb(), bitmap, true);
                        } else if (item.getFileType() == FileType.Pdf.ordinal()) {
                            bitmap.setImageBitmap(shelf.getPdfIcon());
                        } else if (item.getFileType() == FileType.Word.ordinal()) {
                            bitmap.setImageBitmap(shelf.getWordIcon());
                        } else if (item.getFileType() == FileType.Excel.ordinal()) {
                            bitmap.setImageBitmap(shelf.getExcelIcon());
                        }
                    } else {
                        if (entry instanceof Positioned) {
                            // Kinds 1 to 5 select the special folder icons. Any other kind gets
                            // the normal folder icon.
                            switch (pos.getFolderKind()) {
                                case 1:
                                    bitmap.setImageBitmap(shelf.getSecuredFolderIcon());
                                    break;
                                case 2:
                                    bitmap.setImageBitmap(shelf.getIntruderFolderIcon());
                                    break;
                                case 3:
                                    bitmap.setImageBitmap(shelf.getNotesFolderIcon());
                                    break;
                                case 4:
                                    bitmap.setImageBitmap(shelf.getVoiceFolderIcon());
                                    break;
                                case 5:
                                    bitmap.setImageBitmap(shelf.getAttachmentFolderIcon());
                                    break;
                                default:
                                    bitmap.setImageBitmap(shelf.getNormalFolderIcon());
                                    break;
                            }
                        }
                    }

                    View textView = view.findViewById(SafeFolderActivity.textIds[i]);
                    // Cells without a TextView under textIds[i] get no label handling.
                    if (textView != null && textView instanceof TextView) {
                        String label = null;
                        if (entry instanceof Positioned) {
                            // Special folders (kinds 1 to 5) show no label. Any other folder entry
                            // must be a LabeledPositioned, or the cast throws ClassCastException.
                            switch (pos.getFolderKind()) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    textView.setVisibility(View.INVISIBLE);
                                    break;
                                default:
                                    textView.setVisibility(View.VISIBLE);
                                    label = ((LabeledPositioned)entry).getLabel();
                                    ((TextView) textView).setText(label);
                                    break;
                            }
                        } else if (entry instanceof ListFileItem) {
                            if (item.getFileType() == FileType.Pdf.ordinal() || item.getFileType() == FileType.Word.ordinal() || item.getFileType() == FileType.Excel.ordinal()) {
                                label = item.getName();
                                // A name that is empty or spells "null" in any letter case hides
                                // the label, e.g. a name "NULL" shows nothing.
                                if (label != null && label.length() > 0 && !label.toLowerCase().equals("null")) {
                                    textView.setVisibility(View.VISIBLE);
                                    ((TextView) textView).setText(label);
                                } else {
                                    textView.setVisibility(View.INVISIBLE);
                                }
                            } else if (item.getFileType() == FileType.Photo.ordinal() || item.getFileType() == FileType.Video.ordinal()) {
                                // Photos and videos never show a label, and neither does any file
                                // type not listed above.
                                textView.setVisibility(View.INVISIBLE);
                            } else {
                                textView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }

                // Hides the cells past the group's entries: with 2 entries and 4 image slots,
                // cells 2 and 3 become invisible, while the loop above made cells 0 and 1 visible.
                for (int i = group.getItemCount(); i < SafeFolderActivity.imageIds.length; ++i) {
                    View container = view.findViewById(SafeFolderActivity.imageContainerIds[i]);
                    container.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

}
