/*
 * Shows image and video files from two configured directories in a two-column grid, with Glide
 * thumbnails, a check box per cell and a selection mode that offers share, save and delete.
 * listFiles scans the directories into the static lists images, videos and files in Configuration,
 * and the grid's own files field is pointed at one of them according to type. The adapter renders
 * that list, and the action methods read and change the shared lists. setControlView must supply
 * the host layout before the grid is made visible, because setOnClick does nothing while share_del
 * is null and the selection methods dereference the control views.
 */
package com.meldatec.itangying.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.meldatec.itangying.App;
import com.meldatec.itangying.CheckPermission;
import com.meldatec.itangying.MainActivity;
import com.meldatec.itangying.MediaActivity;
import com.meldatec.itangying.R;
import com.meldatec.itangying.ShowImageActivity;
import com.meldatec.itangying.mytcpsocket.L;
import com.meldatec.itangying.tools.Configuration;
import com.meldatec.itangying.utils.AlbumNotifyHelper;
import com.meldatec.itangying.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The grid owns no copy of its data: its list is a shared Configuration list, so another grid
 * scanning the same directory changes what this one shows.
 */
public class GridView extends android.widget.GridView {
    private ViewGroup layout;
    /**
     * Starts empty and is later replaced by the very list object that getList returns, so removals
     * from Configuration.images or Configuration.videos show up here directly.
     */
    private List<Object> files = new ArrayList<>();
    public ViewAdapter adapter;
    /**
     * Asks Glide to keep both original and transformed images on disk and to allow the memory
     * cache, so scrolling back re-reads thumbnails from the cache.
     */
    private final RequestOptions requestOptions;
    /**
     * Looked up in the host layout by setControlView and null until then; every selection method
     * other than setOnClick assumes they are set.
     */
    private View all_cancel, share_del, img_mode;
    /**
     * 0 shows images, 1 shows videos, and any other value shows both; it stays 0 until
     * setControlView runs.
     */
    private int type;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fixes two columns and installs the adapter while the list is still empty, so nothing is
     * shown until attach or setVisibility triggers a scan.
     */
    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setNumColumns(2);
        adapter = new ViewAdapter();
        setAdapter(adapter);
        requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
    }

    /**
     * Loads from a file URI with the shared options; the request is bound to this ImageView, so a
     * recycled cell gets its thumbnail replaced.
     */
    public void load(ImageView imageView, File file) {
        Glide.with(getContext()).setDefaultRequestOptions(requestOptions)
                .load(Uri.fromFile(file))
                .into(imageView);
    }

    @Override
    public void onAttachedToWindow() {
        // Rescans the disk each time the view is attached, so files added or removed while it was
        // detached appear.
        super.onAttachedToWindow();
        listFiles();
        adapter.notifyDataSetChange();
    }

    /**
     * Positions map straight to list indexes, and the position doubles as the item id.
     */
    public class ViewAdapter extends BaseAdapter {
        private LinearLayout noView;

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds the cell in code when nothing is recycled and stores the child views in a
            // ViewHolder tag; every call then rebinds the text, thumbnail, check state and
            // listeners.
            View v;
            ViewHolder holder;
            // The cast holds for entries created by getFiles, which adds only Filez objects to the
            // Configuration lists.
            Filez filez = (Filez) files.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                v = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                RelativeLayout rl = (RelativeLayout) v;
                // Each cell is half of the smaller of the two values from Configuration.getWides;
                // for example, a smaller value of 1080 gives wide = 540.
                int wide = Math.min(Configuration.getWides(App.instance)[0], Configuration.getWides(App.instance)[1])
                        / 2;
                params.width = wide;
                // The height is two thirds of the width, so 540 gives 540 - 180 = 360.
                params.height = wide - (wide / 3);
                v.setLayoutParams(params);
                v.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                int padding = (int) getContext().getResources().getDimension(R.dimen._3sdp);
                rl.setPadding(padding, padding, padding, padding);
                rl.setGravity(Gravity.CENTER);

                holder.image = new ImageView(getContext());
                holder.image.setBackgroundColor(Color.parseColor("#000000"));
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                // The image shares the cell's params object, so it fills the same 540 x 360 box.
                holder.image.setLayoutParams(params);
                rl.addView(holder.image);

                holder.title = new TextView(getContext());
                holder.title.setTextColor(Color.parseColor("#ffffff"));
                holder.title.setTextSize(getContext().getResources().getDimension(R.dimen._2sdp));
                holder.title.setPadding(5, 0, 0, 0);
                rl.addView(holder.title);

                holder.icon = new ImageView(getContext());
                holder.icon.setImageResource(R.drawable.playback_videos_item_state);
                rl.addView(holder.icon);

                holder.checkBox = new CheckBox(getContext());
                holder.checkBox.setScaleX(0.6f);
                holder.checkBox.setScaleY(0.6f);
                rl.addView(holder.checkBox);

                // addView without params gave the icon default RelativeLayout params, which is why
                // this cast succeeds; the rule centres the play icon over the thumbnail.
                RelativeLayout.LayoutParams pic = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                pic.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                holder.icon.setLayoutParams(pic);

                RelativeLayout.LayoutParams cb = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();
                cb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                holder.checkBox.setLayoutParams(cb);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.title.setText(filez.name);
            load(holder.image, filez.file);

            // The listener is cleared before setChecked so that rebinding a recycled check box
            // does not fire the previous item's listener and write this state into that item's
            // Filez.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(filez.check);
            // Image cells (type 1) open the full-screen viewer on any tap and hide the play icon;
            // video cells react only to taps on the play icon.
            if (filez.type == 1) {
                holder.icon.setVisibility(View.INVISIBLE);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ShowImageActivity.class);
                        // Filez is passed as a Parcelable, which carries only path, name and type.
                        intent.putExtra("value", filez);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                // A recycled view may still hold an image cell's click listener, so it is cleared
                // here.
                v.setOnClickListener(null);
                holder.icon.setVisibility(VISIBLE);
                holder.icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MediaActivity.class);
                        intent.putExtra("value", filez.path);
                        getContext().startActivity(intent);
                    }
                });
            }

            // A long press toggles the item. Checking it reveals the selection bars, but
            // unchecking never hides them, because updateView ignores false. The refresh redraws
            // the check box in its new state.
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    filez.check = !filez.check;
                    updateView(filez.check);
                    notifyDataSetChange();
                    return true;
                }
            });

            // A tap on the check box already shows the new state, so only the model and the bars
            // are updated and no refresh is needed.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    filez.check = b;
                    updateView(b);
                }
            });
            return v;
        }

        /**
         * Creates the empty-state view lazily, once per host layout. It keeps that view in the
         * layout's tag so a second grid sharing the layout reuses it instead of adding another. It
         * then shows or hides the view by list size and redraws the grid, but only while this grid
         * is visible.
         */
        public void notifyDataSetChange() {
            if (layout != null) {
                Object no = layout.getTag();
                if (noView == null && no == null) {
                    noView = new LinearLayout(getContext());
                    noView.setOrientation(LinearLayout.VERTICAL);
                    noView.setGravity(Gravity.CENTER);
                    noView.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    ImageView img = new ImageView(getContext());
                    img.setImageResource(R.drawable.tuce);
                    TextView tv = new TextView(getContext());
                    tv.setText(R.string.nofile);
                    tv.setTextSize(18);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    noView.addView(img);
                    noView.addView(tv);
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    p.width = LayoutParams.MATCH_PARENT;
                    p.topMargin = 10;
                    tv.setLayoutParams(p);
                    layout.addView(noView);
                    // This cast requires the host layout to be a RelativeLayout, because addView
                    // gave noView the layout's own params type.
                    RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) noView.getLayoutParams();
                    ly.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ly.addRule(RelativeLayout.CENTER_VERTICAL);
                    noView.setLayoutParams(ly);
                    layout.setTag(noView);
                } else {
                    noView = (LinearLayout) no;
                }
                L.d("md", "surfaceDestroyed  notifyDataSetChange::::" + noView);
            }
            // While hidden, the grid neither toggles the empty view nor redraws, so a hidden grid
            // never changes the shared empty view.
            if (getVisibility() == View.VISIBLE) {
                if (files.size() == 0) {
                    if (noView != null) {
                        noView.setVisibility(View.VISIBLE);
                        L.d("gridView1:" + (getId() == R.id.gridView1 ? 1 : 0)
                                + " size:" + files.size()
                                + " visible");
                    }
                    notifyDataSetChanged();
                } else {
                    if (noView != null) {
                        noView.setVisibility(View.GONE);
                        L.d("gridView1:" + (getId() == R.id.gridView1 ? 1 : 0)
                                + " size:" + files.size()
                                + " invisible");
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            setOnClick();
        }
        if (adapter != null) {
            listFiles();
            adapter.notifyDataSetChange();
        }
    }

    /**
     * The layout must contain all_cancel, layout_actionbar and img_mode. Tapping img_mode enters
     * selection mode without checking any item.
     */
    public void setControlView(ViewGroup layout, int type) {
        this.layout = layout;
        this.type = type;
        all_cancel = layout.findViewById(R.id.all_cancel);
        share_del = layout.findViewById(R.id.layout_actionbar);
        img_mode = layout.findViewById(R.id.img_mode);
        img_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(true);
            }
        });
    }

    public static class ViewHolder {
        ImageView image, icon;
        TextView title;
        CheckBox checkBox;
    }

    /**
     * Rescans only the type's directory and first removes that type's old entries from the
     * combined list, so the other type's entries survive. For example, with type 0 and an existing
     * image folder, videos stay in files while the images are rebuilt. If the type's folder is
     * missing, or the type is not 0 or 1, all three lists are cleared and both folders are
     * rescanned.
     */
    public void listFiles() {
        File image = new File(Configuration.PATH_IMAGE);
        File video = new File(Configuration.PATH_VIDEO);
        if (type == 0 && image.exists()) {
            for (int i = 0; i < Configuration.images.size(); i++) {
                Configuration.files.remove(Configuration.images.get(i));
            }
            Configuration.images.clear();
            getFiles(image);
        } else if (type == 1 && video.exists()) {
            for (int i = 0; i < Configuration.videos.size(); i++) {
                Configuration.files.remove(Configuration.videos.get(i));
            }
            Configuration.videos.clear();
            getFiles(video);
        } else {
            Configuration.files.clear();
            Configuration.images.clear();
            Configuration.videos.clear();
            if (image.exists()) {
                getFiles(image);
            }
            if (video.exists()) {
                getFiles(video);
            }
        }
        // Points the adapter's data at the refreshed shared list.
        files = getList();
    }

    private List<Object> getList() {
        if (type == 0) {
            return Configuration.images;
        } else if (type == 1) {
            return Configuration.videos;
        } else {
            return Configuration.files;
        }
    }

    /**
     * Walks the listing from its last entry to its first and appends to the type list as it goes;
     * the whole batch is added to the combined list at the end. Entries with other extensions, and
     * any subdirectories, are deleted from disk, and File.delete removes only empty directories.
     */
    private void getFiles(File file) {
        L.d("filedir", file.getAbsolutePath());
        if (!(file.exists() && file.isDirectory())) {
            return;
        }
        File[] files = file.listFiles();
        List<Object> list = new ArrayList<>();
        if (files == null) return;
        for (int each = files.length - 1; each >= 0; each--) {
            File child = files[each];
            if (child.isFile()) {
                Filez filez = new Filez();
                L.d("file", child.getAbsolutePath());
                filez.file = child;
                filez.path = child.getPath();
                // Takes the text after the last '/'; with no slash, lastIndexOf returns -1, so the
                // whole path becomes the name.
                filez.name = filez.path.substring(filez.path.lastIndexOf("/") + 1);
                // The suffix test has no dot, so "photo.png" and also "xpng" both count as images;
                // avi and mp4 files keep the default type 0, meaning video.
                if (child.getPath().endsWith("png") || child.getPath().endsWith("jpg")) {
                    filez.type = 1;
                    Configuration.images.add(filez);
                } else if (child.getPath().endsWith("avi") || child.getPath().endsWith("mp4")) {
                    Configuration.videos.add(filez);
                } else {
                    //delete other resource file;
                    child.delete();
                    continue;
                }
                list.add(filez);
            } else {
                child.delete();
            }
        }
        Configuration.files.addAll(list);
    }

    /**
     * Installing the listeners again replaces the ones set by any other grid that shares the same
     * bars, so the buttons act for whichever grid was made visible last.
     */
    private void setOnClick() {
        if (share_del == null) return;
        L.d("md", "setOnClick::: " + type);
        share_del.findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                L.d("md", "iv_delete::::");
                share();
            }
        });

        share_del.findViewById(R.id.iv_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                L.d("md", "iv_delete::::");
                save();
            }
        });

        share_del.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (delete()) {
                    Toast.makeText(getContext(), R.string.delete, Toast.LENGTH_LONG).show();
                }
            }
        });

        all_cancel.findViewById(R.id.txt_all).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                all();
            }
        });

        all_cancel.findViewById(R.id.txt_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    /**
     * Checks only this grid's list, then redraws; the bars are not shown by this call.
     */
    private void all() {
        Iterator<Object> iterator = files.iterator();
        while (iterator.hasNext()) {
            ((Filez) iterator.next()).check = true;
        }
        adapter.notifyDataSetChange();
    }

    /**
     * Only a true value acts, and only when the bars are hidden; false is ignored, so leaving
     * selection mode is done by cancel alone.
     */
    private void updateView(boolean show) {
        if (show) {
            if (all_cancel.getVisibility() != View.VISIBLE) {
                all_cancel.setVisibility(VISIBLE);
                share_del.setVisibility(VISIBLE);
                img_mode.setVisibility(GONE);
            }
        }
    }

    /**
     * Unchecks every entry in the combined list, which covers both types because getFiles adds
     * each entry to files as well as to its type list.
     */
    private void cancel() {
        all_cancel.setVisibility(GONE);
        share_del.setVisibility(GONE);
        img_mode.setVisibility(VISIBLE);
        Iterator<Object> iterator = Configuration.files.iterator();
        while (iterator.hasNext()) {
            ((Filez) iterator.next()).check = false;
        }
        adapter.notifyDataSetChange();
    }

    /**
     * Works on checked entries in the combined list. Only files that were actually deleted from
     * disk are removed from their type list and collected. They are taken out of files after the
     * loop, since removing from the list being iterated would break the iterator. Entries whose
     * deletion failed stay listed and are unchecked by cancel. Returns true if at least one file
     * was deleted.
     */
    private boolean delete() {
        boolean ret = false;
        List<Object> list = new ArrayList<>();
        List<Object> filez = Configuration.files;
        Iterator<Object> iterator = filez.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            Filez fz = (Filez) obj;
            if (fz.check) {
                if (fz.file.delete()) {
                    if (fz.type == 1) {
                        Configuration.images.remove(obj);
                    } else {
                        Configuration.videos.remove(obj);
                    }
                    list.add(obj);
                    ret = true;
                }
            }
        }
        filez.removeAll(list);
        cancel();
        return ret;
    }

    /**
     * Shares only the first checked entry in the combined list, with empty text, then leaves
     * selection mode.
     */
    private void share() {
        List<Object> filez = Configuration.files;
        List<String> list = new ArrayList<>();
        Iterator<Object> iterator = filez.iterator();
        while (iterator.hasNext()) {
            Filez fz = (Filez) iterator.next();
            if (fz.check) {
                shareUtil("", fz.path);
                break;
            }
        }
        cancel();
    }

    /**
     * Gathers every checked path from the combined list; unlike share and delete, it does not call
     * cancel, so the selection stays after saving.
     */
    private void save() {
        List<Object> filez = Configuration.files;
        List<String> list = new ArrayList<>();
        Iterator<Object> iterator = filez.iterator();
        while (iterator.hasNext()) {
            Filez fz = (Filez) iterator.next();
            if (fz.check) {
                list.add(fz.path);
            }
        }
        save(list);
    }

    /**
     * An empty selection returns with no message. On Q and later, each file goes through
     * MediaStore, and success is reported only if all of them worked. Earlier versions need the
     * storage permission; without it only the dialog is shown. The context must implement
     * CheckPermission, and the self-copy path always reports success.
     */
    private void save(List<String> list) {
        if (list.size() == 0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean saved = true;
            for (String origin : list) {
                // The non-short-circuit &= still runs the copy for every file after one of them
                // fails.
                saved &= saveToAlubmWithContentResolver(origin);
            }
            Toast.makeText(getContext(), getContext().getString(saved ? R.string.success : R.string.save_failed), Toast.LENGTH_SHORT).show();
        } else {
            CheckPermission activity = (CheckPermission) getContext();
            if (!MainActivity.hasStoragePermission(activity)) {
                activity.showPermissionDialog();
            } else {
                saveToAlubmSelfCopy(list);
                Toast.makeText(getContext(), getContext().getString(R.string.success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies each file to its public mirror path, then registers the copy in the media store so
     * album apps can list it.
     */
    private void saveToAlubmSelfCopy(List<String> list) {
        for (String origin : list) {
            String targetPath = convertToSharePath(origin);
            FileUtils.copy(origin, targetPath, null, new FileUtils.OnProcessListener() {
                @Override
                public void onCopyProcess(String fileName, int progress, int total) {
                }
            });
            broadcat2Album(targetPath);
        }
    }

    /**
     * This test uses the dotted suffixes, and anything that is not .jpg or .png is treated as a
     * video.
     */
    private boolean saveToAlubmWithContentResolver(String sourcePath) {
        if (sourcePath.endsWith(".jpg") || sourcePath.endsWith(".png")) {
            return copyImages2DCIM(sourcePath);
        } else {
            return copyVideos2DCIM(sourcePath);
        }
    }

    /**
     * 复制图片到文件管理器
     *
     * @param localPaht :图片路径
     */
    private boolean copyImages2DCIM(String localPaht) {
        // Each comma-separated piece is handled as a separate file; a single path from
        // saveToAlubmWithContentResolver gives one piece unless it contains a comma.
        boolean saved = true;
        String[] array = localPaht.split(",");
        int num = array.length;
        Uri uriTarget = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uriTarget = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }

        for (int i = 0; i < num; i++) {
            String filePath = array[i];
            File file = new File(filePath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // No MIME type: MediaStore takes it from the display name and refuses "image/*".
            // RELATIVE_PATH is a Q+ column. save() calls this only on Q and later.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            ContentResolver resolver = App.instance.getContentResolver();
            //查询媒体数据库
            Cursor cursor =
                    resolver.query(uriTarget, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DISPLAY_NAME + "= ?", new String[]{file.getName()}, null);
            // A match on display name anywhere in the collection skips the copy, and saved stays
            // true; for example, saving "a.jpg" a second time reports success without writing.
            boolean isExist = false;
            //存在相同的文件
            if (cursor != null) {
                isExist = cursor.getCount() > 0;
                cursor.close();
            }
            if (!isExist) {
                //若生成了uri，则表示该文件添加成功
                //使用流将内容写入该uri中即可
                Uri uri = resolver.insert(uriTarget, values);

                try {
                    // A null uri from insert, or a missing source file, lands in a catch branch
                    // below and marks the save as failed.
                    saved &= FileUtils.writeFileFromIS(resolver.openOutputStream(uri), new FileInputStream(file), new FileUtils.OnProcessListener() {
                        @Override
                        public void onCopyProcess(String fileName, int progress, int total) {

                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    saved = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
        }
        return saved;
    }

    /**
     * 复制视频到文件管理器
     *
     * @param localPaht :视频路径
     */
    private boolean copyVideos2DCIM(String localPaht) {
        // Works like copyImages2DCIM but writes into the video collection under the Movies folder.
        boolean saved = true;
        String[] array = localPaht.split(",");
        int num = array.length;
        Uri uriTarget = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uriTarget = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        }

        for (int i = 0; i < num; i++) {
            String filePath = array[i];
            File file = new File(filePath);
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
            // No MIME type: MediaStore takes it from the display name and refuses "video/*".
            //文件的相对路径,即待复制到的目标路径
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            ContentResolver resolver = App.instance.getContentResolver();
            //查询媒体数据库
            Cursor cursor =
                    resolver.query(uriTarget, new String[]{MediaStore.Video.Media._ID},
                            MediaStore.Video.Media.DISPLAY_NAME + "= ?", new String[]{file.getName()}, null);
            // As with images, an existing row with the same display name counts as saved without
            // copying.
            boolean isExist = false;
            //存在相同的文件
            if (cursor != null) {
                isExist = cursor.getCount() > 0;
                cursor.close();
            }
            if (!isExist) {
                Uri uri = resolver.insert(uriTarget, values);
                try {
                    saved &= FileUtils.writeFileFromIS(resolver.openOutputStream(uri), new FileInputStream(file), new FileUtils.OnProcessListener() {
                        @Override
                        public void onCopyProcess(String fileName, int progress, int total) {

                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    saved = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
        }
        return saved;
    }

    /**
     * Chooses by the undotted suffix, as getFiles does, and stamps the entry with the current
     * time; video entries are given a duration of 0.
     */
    private void broadcat2Album(String targetPath) {
        if (targetPath.endsWith("jpg") || targetPath.endsWith("png")) {
            AlbumNotifyHelper.insertImageToMediaStore(getContext(), targetPath, System.currentTimeMillis());
        } else {
            AlbumNotifyHelper.insertVideoToMediaStore(getContext(), targetPath, System.currentTimeMillis(), 0L);
        }
    }

    /**
     * Swaps the app-specific external files directory for a folder in public storage. For example,
     * "<app files>/img/a.jpg" becomes "<public folder>/img/a.jpg". String.replace changes every
     * occurrence, and a path outside the app directory is returned unchanged.
     */
    public static String convertToSharePath(String origin) {
        String path = origin;
        String inner = App.instance.getExternalFilesDir(null).getAbsolutePath();
        String exter = Environment.getExternalStoragePublicDirectory("VisionLife").getAbsolutePath();
        path = path.replace(inner, exter);
        return path;
    }

    /**
     * An existing regular file is sent as a content URI from the FileProvider whose authority is
     * the package name plus ".FileProvider", so that authority must match the provider the app
     * declares. Otherwise the text is sent as plain text. NEW_TASK is set so the chooser can start
     * from a non-Activity context.
     */
    private void shareUtil(String text, String filePath) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File shareFile = new File(filePath);
        if (shareFile.exists() && shareFile.isFile()) {
            if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("video/*");
            }
            Uri contentUri = FileProvider.getUriForFile(
                    getContext(),
                    getContext().getApplicationContext().getPackageName() + ".FileProvider",
                    new File(filePath)
            );
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        L.d("md", "listFiles ::: " + filePath);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(shareIntent);
    }

    /**
     * Only path, name and type cross a Parcel; file, position and check are not written, so a
     * receiver gets a null file and check set to false.
     */
    public static class Filez implements Parcelable {
        public String path;
        public String name;
        public int position;
        //1 图片, 0 视频
        public int type;
        public File file;
        public boolean check;

        public Filez() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(name);
            dest.writeInt(type);
        }

        public static final Parcelable.Creator<Filez> CREATOR =

                new Parcelable.Creator<Filez>() {

                    @Override
                    public Filez createFromParcel(Parcel source) {

                        return new Filez(source);
                    }

                    @Override
                    public Filez[] newArray(int size) {

                        return new Filez[size];
                    }

                };

        /**
         * Reads the fields in the same order writeToParcel wrote them; changing one side without
         * the other misreads the data.
         */
        public Filez(Parcel parcel) {
            path = parcel.readString();
            name = parcel.readString();
            type = parcel.readInt();
        }

    }
}
