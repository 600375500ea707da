/*
 * Detail screen that sets the activity_share layout, gives it a title bar whose left button only
 * closes the screen, and fills the comment container with five rows from listitem_share_comment.
 * The rows are inflated without a parent and then attached by addView, and nothing is written into
 * them here.
 */
package com.fenmefen.yhtp.ui.doctorZone;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmefen.common.ABaseActivity;
import com.fenmefen.common.ABaseFragment;
import com.fenmefen.yhtp.R;

/**
 * 医户圈详情
 * @ClassName: DoctorZoneDetailActivity
 *
 */
public class DoctorZoneDetailActivity extends ABaseActivity {
	LinearLayout commentLay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initTitleBar();
		commentLay=(LinearLayout) findViewById(R.id.comment_lay);
		// Fixed count: five identical rows are added each time the activity is created.
		for(int i=0;i<5;i++){
			LinearLayout lay=(LinearLayout) getLayoutInflater().inflate(R.layout.listitem_share_comment, null);
			commentLay.addView(lay);
		}
	}
	/**
	 * 初始化title
	 */
	private void initTitleBar() {
		//左键
		ImageView leftButton=(ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.doctor_q_title));
		ImageView rightButton=(ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * Both fragment-swap hooks are left empty, so calls to them change nothing on this screen.
	 */
	@Override
	public void replaceContentWith(int id, ABaseFragment fragment) {
		
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}
}
