/*
 * Shows a notice screen that CancellationActivity opens in place of its confirm dialog when the
 * stored logout_isvip flag is true. It inflates the layout, sizes the top spacer through
 * setTopTitleViewHeight, and offers no action beyond closing itself.
 */
package com.teltedor.gkscan.ui.activity.quite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.ui.base.BaseActivity;

public class CancelIsVipActivity extends BaseActivity {
  public static void launch(Activity activity)
  {
    activity.startActivity(new Intent(activity,CancelIsVipActivity.class));
  }
  private View topview;
  private ImageView backIv;
  private TextView sureTv;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cancelisvip);
    topview=findViewById(R.id.v_toptitleback_top);
    setTopTitleViewHeight(topview);
    backIv= (ImageView) findViewById(R.id.isvip_back);
    sureTv= (TextView) findViewById(R.id.sure_tv);

    // Both the back icon and the confirm text only finish this screen; nothing is sent or stored
    // here.
    backIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          finish();
      }
    });
    sureTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }
}
