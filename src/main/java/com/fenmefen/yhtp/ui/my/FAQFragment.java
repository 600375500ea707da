/*
 * Shows eight question-and-answer pairs in which tapping a question's title row expands or
 * collapses its answer. onCreateView inflates the layout and hands it to initView. initView caches
 * each pair's arrow image and answer view, registers this fragment as the click listener on every
 * title row and resets the open flags. onClick uses the clicked view's id to pick one pair, flips
 * its flag and brings the arrow drawable and the answer's visibility into line with it.
 */
package com.fenmefen.yhtp.ui.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmefen.yhtp.R;

/**
 * Each pair is held in three parallel fields: open flag, arrow image and answer text. The views
 * stay null until initView runs, so onClick depends on being reached only through the listeners
 * that initView registers.
 */
@SuppressLint("ValidFragment")
public class FAQFragment extends Fragment implements View.OnClickListener {
    /**
     * The flags record what onClick believes is shown, and nothing reads the real visibility. If a
     * flag disagrees with the inflated layout, the first tap on that row repeats the current state
     * instead of changing it.
     */
    private boolean isOpen1 = true;
    ImageView quesImg1 = null;
    TextView answerTv1 = null;
    
    private boolean isOpen2 = false;
    ImageView quesImg2 = null;
    TextView answerTv2 = null;
    
    private boolean isOpen3 = false;
    ImageView quesImg3 = null;
    TextView answerTv3 = null;
    
    private boolean isOpen4 = false;
    ImageView quesImg4 = null;
    TextView answerTv4 = null;
    
    private boolean isOpen5 = false;
    ImageView quesImg5 = null;
    TextView answerTv5 = null;
    
    private boolean isOpen6 = false;
    ImageView quesImg6 = null;
    TextView answerTv6 = null;
    
    private boolean isOpen7 = false;
    ImageView quesImg7 = null;
    TextView answerTv7 = null;
    
    private boolean isOpen8 = false;
    ImageView quesImg8 = null;
    TextView answerTv8 = null;

    /**
     * Nothing is saved or restored here, so after recreation every pair returns to the defaults
     * that initView sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. The cast requires the root of fragment_faq to be a LinearLayout, or a
        // ClassCastException is thrown here.
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.fragment_faq, container, false);

        // initView must run before the view is returned, so every listener and view reference
        // exists before any click can arrive.
        initView(layout);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The flags are reset here as well as in the field initializers because the fragment object
     * can outlive its view. A recreated layout starts from its own defaults, and flags left over
     * from earlier toggles would otherwise be out of step with it.
     */
    private void initView(LinearLayout layout) {
        // Every title row gets the same listener, this fragment, so onClick must tell the rows
        // apart by id.
        RelativeLayout quesLay1 = (RelativeLayout) layout.findViewById(R.id.question_title1);
        quesLay1.setOnClickListener(this);
        quesImg1 = (ImageView)layout.findViewById(R.id.question_img1);
        answerTv1 = (TextView)layout.findViewById(R.id.answer_1);
        // initView sets only the flags, not the arrows or the visibility, so the layout's starting
        // state has to match: only the first pair is marked open.
        isOpen1 = true;
        
        RelativeLayout quesLay2 = (RelativeLayout) layout.findViewById(R.id.question_title2);
        quesLay2.setOnClickListener(this);
        quesImg2 = (ImageView)layout.findViewById(R.id.question_img2);
        answerTv2 = (TextView)layout.findViewById(R.id.answer_2);
        isOpen2 = false;
        
        RelativeLayout quesLay3 = (RelativeLayout) layout.findViewById(R.id.question_title3);
        quesLay3.setOnClickListener(this);
        quesImg3 = (ImageView)layout.findViewById(R.id.question_img3);
        answerTv3 = (TextView)layout.findViewById(R.id.answer_3);
        isOpen3 = false;
        
        RelativeLayout quesLay4 = (RelativeLayout) layout.findViewById(R.id.question_title4);
        quesLay4.setOnClickListener(this);
        quesImg4 = (ImageView)layout.findViewById(R.id.question_img4);
        answerTv4 = (TextView)layout.findViewById(R.id.answer_4);
        isOpen4 = false;
        
        RelativeLayout quesLay5 = (RelativeLayout) layout.findViewById(R.id.question_title5);
        quesLay5.setOnClickListener(this);
        quesImg5 = (ImageView)layout.findViewById(R.id.question_img5);
        answerTv5 = (TextView)layout.findViewById(R.id.answer_5);
        isOpen5 = false;
        
        RelativeLayout quesLay6 = (RelativeLayout) layout.findViewById(R.id.question_title6);
        quesLay6.setOnClickListener(this);
        quesImg6 = (ImageView)layout.findViewById(R.id.question_img6);
        answerTv6 = (TextView)layout.findViewById(R.id.answer_6);
        isOpen6 = false;
        
        RelativeLayout quesLay7 = (RelativeLayout) layout.findViewById(R.id.question_title7);
        quesLay7.setOnClickListener(this);
        quesImg7 = (ImageView)layout.findViewById(R.id.question_img7);
        answerTv7 = (TextView)layout.findViewById(R.id.answer_7);
        isOpen7 = false;
        
        RelativeLayout quesLay8 = (RelativeLayout) layout.findViewById(R.id.question_title8);
        quesLay8.setOnClickListener(this);
        quesImg8 = (ImageView)layout.findViewById(R.id.question_img8);
        answerTv8 = (TextView)layout.findViewById(R.id.answer_8);
        isOpen8 = false;
    }

    /**
     * Each case applies its flag to both views: open means the open arrow and a VISIBLE answer,
     * closed means the close arrow and GONE, which also frees the answer's space. For example,
     * with isOpen2 false, a tap on row 2 sets it true, shows the open arrow and reveals answer 2,
     * and a second tap reverses all three. An id that matches no case changes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.question_title1:
            // The flag chooses the branch, not the answer's current visibility, so flag and views
            // must always change together, as they do in these branches.
            if(isOpen1){
                isOpen1 = false;
                quesImg1.setBackgroundResource(R.drawable.ques_img_close);
                answerTv1.setVisibility(View.GONE);
            }else{
                isOpen1 = true;
                quesImg1.setBackgroundResource(R.drawable.ques_img_open);
                answerTv1.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title2:
            if(isOpen2){
                isOpen2 = false;
                quesImg2.setBackgroundResource(R.drawable.ques_img_close);
                answerTv2.setVisibility(View.GONE);
            }else{
                isOpen2 = true;
                quesImg2.setBackgroundResource(R.drawable.ques_img_open);
                answerTv2.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title3:
            if(isOpen3){
                isOpen3 = false;
                quesImg3.setBackgroundResource(R.drawable.ques_img_close);
                answerTv3.setVisibility(View.GONE);
            }else{
                isOpen3 = true;
                quesImg3.setBackgroundResource(R.drawable.ques_img_open);
                answerTv3.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title4:
            if(isOpen4){
                isOpen4 = false;
                quesImg4.setBackgroundResource(R.drawable.ques_img_close);
                answerTv4.setVisibility(View.GONE);
            }else{
                isOpen4 = true;
                quesImg4.setBackgroundResource(R.drawable.ques_img_open);
                answerTv4.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title5:
            if(isOpen5){
                isOpen5 = false;
                quesImg5.setBackgroundResource(R.drawable.ques_img_close);
                answerTv5.setVisibility(View.GONE);
            }else{
                isOpen5 = true;
                quesImg5.setBackgroundResource(R.drawable.ques_img_open);
                answerTv5.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title6:
            if(isOpen6){
                isOpen6 = false;
                quesImg6.setBackgroundResource(R.drawable.ques_img_close);
                answerTv6.setVisibility(View.GONE);
            }else{
                isOpen6 = true;
                quesImg6.setBackgroundResource(R.drawable.ques_img_open);
                answerTv6.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title7:
            if(isOpen7){
                isOpen7 = false;
                quesImg7.setBackgroundResource(R.drawable.ques_img_close);
                answerTv7.setVisibility(View.GONE);
            }else{
                isOpen7 = true;
                quesImg7.setBackgroundResource(R.drawable.ques_img_open);
                answerTv7.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.question_title8:
            if(isOpen8){
                isOpen8 = false;
                quesImg8.setBackgroundResource(R.drawable.ques_img_close);
                answerTv8.setVisibility(View.GONE);
            }else{
                isOpen8 = true;
                quesImg8.setBackgroundResource(R.drawable.ques_img_open);
                answerTv8.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
}
