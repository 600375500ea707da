/*
 * Shows medical record entries, each with doctor name, title, visit time, text content and a
 * horizontal gallery of attached pictures. The caller fills the public medicalContentOuts list,
 * and the swipe library calls generateView to build a row, with swiping turned off, and fillValues
 * to bind it. Picture paths come from a comma-separated field. Each picture is loaded from local
 * storage when the file exists and from the download URL otherwise, and tapping one opens
 * ImagePagerActivity with the same list.
 */
package com.fenmefen.yhtp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.BaseSwipeAdapter;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.fenmefen.common.utils.DateUtil;
import com.fenmefen.common.utils.MyConfig;
import com.fenmefen.yhtp.R;
import com.fenmefen.yhtp.bean.MedicalContentOut;
import com.fenmefen.yhtp.ui.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseDiseaseAdapter extends BaseSwipeAdapter {

    /**
     * Filled directly by the caller, who must call notifyDataSetChanged after changing it.
     */
    public ArrayList<MedicalContentOut> medicalContentOuts = new ArrayList<MedicalContentOut>();

    private Context mContext;

    public CourseDiseaseAdapter(Context context){
        super();
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return medicalContentOuts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return medicalContentOuts.get(arg0);
    }


    @Override
    public long getItemId(int arg0) {
        // Uses the record's content id rather than the position.
        return medicalContentOuts.get(arg0).getContentId();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * 加载Item
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_course_disease, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.setSwipeEnabled(false);
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the menu only closes the swipe layout; it takes no other action.
                swipeLayout.close();
            }
        });

        return v;
    }

    /**
     * 填充值
     */
    @Override
    public void fillValues(int position, View convertView) {
        final MedicalContentOut medicalContentOut = medicalContentOuts.get(position);
        // 名称
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_course_name);
        // 职称
        TextView tvPostion = (TextView) convertView.findViewById(R.id.tv_course_postion);
        // 就诊时间
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_course_time);
        // 就诊内容
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_course_content);
        //照片
        Gallery g = (Gallery)convertView.findViewById(R.id.gallery);

        tvName.setText(medicalContentOut.getDoctorName());
        tvPostion.setText(medicalContentOut.getDoctorTitle());
        tvContent.setText(medicalContentOut.getContent());

        tvTime.setText(DateUtil.format(medicalContentOut.getAddTime()));

        // The line image is hidden only on the last row and shown on every other row; both cases
        // are set because rows are reused.
        if (position == getCount()-1){
            convertView.findViewById(R.id.img_course_line).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.img_course_line).setVisibility(View.VISIBLE);
        }
        //处理图片
        final ArrayList<String> uploadImgs = new ArrayList<>();
        String pics = medicalContentOut.getFileUrl();
        if (!TextUtils.isEmpty(pics)){
            // Splits on commas with no trimming: "a.jpg,b.jpg" gives two paths, while a null or
            // empty field leaves the list empty and the gallery shows nothing.
            String[] picArray = pics.split(",");
            uploadImgs.clear();
            for (int i = 0;i<picArray.length;i++){
                uploadImgs.add(picArray[i]);
            }
        }

        g.setAdapter(new ImageAdapter(mContext, uploadImgs));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery position selects the picture the viewer opens on.
                imageBrower(position, uploadImgs);
            }
        });
    }
    private void imageBrower(int position, List<String> imgList) {
        String[] urls = new String[imgList.size()];
        String[] ids = new String[imgList.size()];
        for (int i = 0; i < imgList.size(); i++) {

            File file = new File(imgList.get(i));
            if (file.exists()) {
                urls[i] = "file://" + imgList.get(i);
            } else {
                urls[i] = MyConfig.getUrlByName("download") + "?path=" + imgList.get(i);
            }

            ids[i] = i+"";
        }
        // 启动图片浏览器
        Intent intent = new Intent(mContext, ImagePagerActivity.class);

        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("image_ids", ids);
        mContext.startActivity(intent);
    }
    /**
     * Feeds one row's gallery and holds the list built in fillValues by reference.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> uploadImgs = new ArrayList<String>();

        public ImageAdapter(Context c,ArrayList<String> uploadImgs) {
            mContext = c;
            this.uploadImgs = uploadImgs;
        }

        public int getCount() {
            return uploadImgs.size();
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the path.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is created on every call, because convertView is not reused.
            ImageView i = new ImageView(mContext);
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String imgUrl = uploadImgs.get(position);
            File file = new File(imgUrl);
            // Uses the same local-or-download rule as imageBrower, so the gallery and the viewer
            // load each picture from the same source.
            if (file.exists()) {
                imgUrl = "file://" + imgUrl;
            } else {
                imgUrl = MyConfig.getUrlByName("download") + "?path=" + imgUrl;
            }
            // Loaded with the default display options set in YHTApp: memory cache on, disk cache
            // off.
            ImageLoader.getInstance().displayImage(imgUrl, i);
            return i;
        }
    }
}
