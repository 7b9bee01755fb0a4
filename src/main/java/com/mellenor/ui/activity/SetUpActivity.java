/*
 * A settings screen where each of the three option rows only shows a message through dialog.Toast
 * and the back row closes the screen.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mironor.ideliver.R;
import com.mellenor.utils.Dialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_setup)
public class SetUpActivity extends BaseActivity {
    //图片质量设置
    @ViewById LinearLayout fm_set_picqualitybtn;
    //清除缓存
    @ViewById LinearLayout fm_set_removepicbtn;
    
    //检查更新按钮
    @ViewById LinearLayout fm_set_checkupdatebtn;
    
    @ViewById RelativeLayout myback;
    @ViewById LinearLayout coveronclick;
    
  //存放需要跳转的类
  	Class<SetUpActivity_> myClazz;
  	Dialog dialog = new Dialog();
  	
    /**
     * coveronclick is wired to this handler but has no case, so tapping it does nothing here.
     */
    @Click({ R.id.fm_set_checkupdatebtn,R.id.fm_set_removepicbtn,R.id.fm_set_picqualitybtn,R.id.myback,R.id.coveronclick})
    void loginOnClick(View view) {
        switch (view.getId()) {
        	case R.id.fm_set_picqualitybtn://设置图片质量
        		dialog.Toast(mActivity,"请设置非Wifi下的图片质量！");
        	break;
        	case R.id.fm_set_removepicbtn://清除缓存
        		dialog.Toast(mActivity,"是否清除缓存中的图片数据？");
        	break;
        	case R.id.fm_set_checkupdatebtn://检测更新
        		dialog.Toast(mActivity,"是否更新最新版本！");
        	break;
        	case R.id.myback:
        		myClazz = SetUpActivity_.class;
        		finish();
        	break;
        }
    }

	@Override
	public boolean backOperate() {
		 return false; 
	}
}
