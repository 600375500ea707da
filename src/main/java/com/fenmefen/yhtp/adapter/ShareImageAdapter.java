/*
 * Feeds a list or grid of square image thumbnails, each a fifth of the screen width, from a list
 * of ShareRecordImageModel. The width is measured once from the Activity's default display.
 * getView loads each model's small URL into a recycled ImageView through the shared ImageLoader.
 * The same image options apply to every cell.
 */
package com.fenmefen.yhtp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.ShareRecordImageModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ShareImageAdapter extends BaseAdapter {

    private ArrayList<Integer> data;
    private Context context;
    /**
     * Screen width in pixels, read once in the constructor; rotating the screen later doesn't
     * change it.
     */
    private int screenWidth;

    private List<ShareRecordImageModel> imgList;
    private DisplayImageOptions options;
    private LayoutInflater inflater = null;
    protected ImageLoader imageLoader;

    public ShareImageAdapter(Activity context, List<ShareRecordImageModel> imgList) {
        this.context = context;
        this.imgList = imgList;
        inflater = LayoutInflater.from(context);

        WindowManager manage = context.getWindowManager();
        Display display = manage.getDefaultDisplay();

        screenWidth = display.getWidth();

        imageLoader = ImageLoader.getInstance();

        // Thumbnails use the wall default image on failure or an empty URI, and are cached in
        // memory but not on disc.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.wall_default_image).showImageForEmptyUri(R.drawable.wall_default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc(false)
                .build();
    }

    @Override
    public int getCount() {
        // imgList must be non-null, as neither the constructor nor this count guards it.
        return imgList.size();
    }

    @Override
    public Object getItem(int position) {
        return imgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ShareRecordImageModel img = imgList.get(position);
        // New cells are built only when there is no recycled view; a recycled view already carries
        // its holder in its tag.
        if (convertView == null) {

            holder = new ViewHolder();

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_share_img, null);

            holder.imgView = (ImageView) layout.findViewById(R.id.img);
            // The ImageView is detached from its inflated LinearLayout so it can be returned as
            // the cell itself, since a view can't have two parents.
            layout.removeView(holder.imgView);

            // Square cell sized to a fifth of the screen, for example 1080 px wide gives 216 ×
            // 216. It uses AbsListView params because the adapter's parent is a list-type view.
            AbsListView.LayoutParams tp = new AbsListView.LayoutParams(screenWidth / 5, screenWidth / 5);

            holder.imgView.setLayoutParams(tp);

            convertView = holder.imgView;

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Every call loads the image again, including on recycled cells, so the cell shows this
        // position's thumbnail.
        imageLoader.displayImage(img.getSmallUrl(), holder.imgView, options);

        return convertView;
    }


    class ViewHolder {

        private ImageView imgView;

    }

}
