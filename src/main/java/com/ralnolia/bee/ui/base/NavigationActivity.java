/*
 * Base activity for the app's screens that turns integer screen IDs into launches of concrete
 * activities and wires the shared title bar. changeScreen saves the inherited ClientState as the
 * previous ID and sets it to the target. It then either removes an entry already held in the
 * inherited screens table, or builds an Intent with the map's strings as extras and starts it.
 * Afterwards it either keeps this activity in screens under the previous ID or calls close(), then
 * applies the transition animations. Subclasses call initBanner after setContentView so the back
 * and action buttons reach onPrevState, actionLeft and actionRight.
 */
package com.ralnolia.bee.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolia.bee.R;
import com.ralnolia.bee.org.tools.Globals;
import com.ralnolia.bee.ui.activity.BarcodeShare;
import com.ralnolia.bee.ui.activity.Calibration;
import com.ralnolia.bee.ui.activity.ChangeName;
import com.ralnolia.bee.ui.activity.CommonProblem;
import com.ralnolia.bee.ui.activity.ContactUS;
import com.ralnolia.bee.ui.activity.Description;
import com.ralnolia.bee.ui.activity.DidiWorkingActivity;
import com.ralnolia.bee.ui.activity.History;
import com.ralnolia.bee.ui.activity.HistoryDetails;
import com.ralnolia.bee.ui.activity.Home;
import com.ralnolia.bee.ui.activity.Indent;
import com.ralnolia.bee.ui.activity.Launch;
import com.ralnolia.bee.ui.activity.Login;
import com.ralnolia.bee.ui.activity.MessageCenter;
import com.ralnolia.bee.ui.activity.MessageDetails;
import com.ralnolia.bee.ui.activity.Mine;
import com.ralnolia.bee.ui.activity.Recharge;
import com.ralnolia.bee.ui.activity.RechargeComplete;
import com.ralnolia.bee.ui.activity.Rule;
import com.ralnolia.bee.ui.activity.Settings;
import com.ralnolia.bee.ui.activity.Terms;
import com.ralnolia.bee.ui.activity.WebPage;
import com.ralnolia.bee.util.LogUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 系统界面引导类，主要完成系统内页面的向导功能，在该类里完成SPLASH、登录、主界面、预定界面、订单列表界面及详情的跳转功能
 *
 */
public class NavigationActivity extends BaseActivity {
	
	//屏幕ID
	public final static int SCREEN_LOGIN = 1;
	/**
	 * Each ID must stay distinct, because changeScreen switches on it and also stores it as a
	 * decimal string key in screens; a new screen needs both a constant here and a case there.
	 */
	public final static int SCREEN_TERMS = 2;
	public final static int SCREEN_HOME = 3;
	public final static int SCREEN_INDENT = 4;
	public final static int SCREEN_HISTORY = 5;
	public final static int SCREEN_HISTORY_DETAILS = 6;
	public final static int SCREEN_MINE = 7;
	public final static int SCREEN_RECHARGE = 8;
	public final static int SCREEN_RECHARGE_COMPLETE = 9;
	public final static int SCREEN_RULE = 10;
	public final static int SCREEN_MESSAGE = 11;
	public final static int SCREEN_MESSAGE_DETAILS = 12;
	public final static int SCREEN_SETTINGS = 13;
	public final static int SCREEN_CONTACT_US = 14;
	public final static int SCREEN_COMMON_PROBLEM = 15;
	public final static int SCREEN_DESCRIPTION = 16;
	public final static int SCREEN_CHANGE_NAME = 17;
	public final static int SCREEN_WEB_PAGE = 18;
	public final static int SCREEN_CALIBRATION = 19;
	public final static int SCREEN_LAUNCHER = 20;
	public final static int SCREEN_BARCODE = 21;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}
	
	
	/**
	 * 屏幕跳转
	 * @param state：下一界面
	 * @param animIN：页面进入方式
	 * @param animOUT：当前界面切出方式
	 * @param map：参数传递
	 * @param dispose：是否关闭当前界面
	 */
	@Override
	protected void changeScreen(int state,int animIN,int animOUT,Hashtable<String,String> map,boolean dispose)
	{
		//保存当前界面SCREEN_ID
		int prevState = ClientState;
		//设置下一界面ID
		ClientState = state;
		//如果当前界面已存在，则删除挂起，即重新显示
		if(screens.containsKey(String.valueOf(ClientState)))
		{
			// When the target is already held in screens, only its entry is dropped and no Intent
			// is started here; e.g. going to SCREEN_HOME while key "3" is held just removes "3".
			screens.remove(String.valueOf(ClientState));
		}
		else
		{
			Intent intent = new Intent();
			// A state with no matching case sets no class on the Intent.
			switch(state)
			{
			case SCREEN_LOGIN:
				intent.setClass(this, Login.class);
				break;
			case SCREEN_TERMS:
				intent.setClass(this, Terms.class);
				break;
			case SCREEN_HOME:
				intent.setClass(this, Home.class);
				break;
			case SCREEN_INDENT:
				// Skin mode "DIDI" swaps the working screen for DidiWorkingActivity; the
				// comparison is case-sensitive, and a null skin mode would throw here.
				if(Globals.getSkinMode().equals("DIDI")){
					intent.setClass(this, DidiWorkingActivity.class);
				}else{
					intent.setClass(this, Indent.class);
				}
				break;
			case SCREEN_HISTORY:
				intent.setClass(this, History.class);
				break;
			case SCREEN_HISTORY_DETAILS:
				intent.setClass(this, HistoryDetails.class);
				break;
			case SCREEN_MINE:
				intent.setClass(this, Mine.class);
				break;
			case SCREEN_RECHARGE:
				intent.setClass(this, Recharge.class);
				break;
			case SCREEN_RECHARGE_COMPLETE:
				intent.setClass(this, RechargeComplete.class);
				break;
			case SCREEN_RULE:
				intent.setClass(this, Rule.class);
				break;
			case SCREEN_MESSAGE:
				intent.setClass(this, MessageCenter.class);
				break;
			case SCREEN_MESSAGE_DETAILS:
				intent.setClass(this, MessageDetails.class);
				break;
			case SCREEN_SETTINGS:
				intent.setClass(this, Settings.class);
				break;
			case SCREEN_CONTACT_US:
				intent.setClass(this, ContactUS.class);
				break;
			case SCREEN_COMMON_PROBLEM:
				intent.setClass(this, CommonProblem.class);
				break;
			case SCREEN_DESCRIPTION:
				intent.setClass(this, Description.class);
				break;
			case SCREEN_CHANGE_NAME:
				intent.setClass(this, ChangeName.class);
				break;
			case SCREEN_WEB_PAGE:
				intent.setClass(this, WebPage.class);
				break;
			case SCREEN_CALIBRATION:
				intent.setClass(this, Calibration.class);
				break;
			case SCREEN_LAUNCHER:
				intent.setClass(this, Launch.class);
				break;
			case SCREEN_BARCODE:
				intent.setClass(this, BarcodeShare.class);
				break;
			}
			
			// Each map entry becomes a String extra under the same key; a null map sends no
			// extras.
			if(map != null)
			{
				for(Enumeration<String> eu = map.keys();eu.hasMoreElements();)
				{
					String key = eu.nextElement();
					intent.putExtra(key, map.get(key));
				}
			}
			try
			{
				// A failed start is only logged, so the steps below still record or close this
				// screen as if the launch had succeeded.
				startActivity(intent);
			}
			catch(Exception e)
			{
				//异常 处理
				e.printStackTrace();
				LogUtil.e("NavigationActivity", "msg:"+e.getMessage());
			}
			
		}
		//当前界面需要挂起，则重新定义为当前界面的跳出界面
		if(!dispose)
		{
			// Stored under prevState, read before ClientState changed; e.g. going from SCREEN_HOME
			// to SCREEN_MINE with dispose false keeps this activity under "3". With dispose true
			// nothing is stored and close() runs instead.
			screens.put(String.valueOf(prevState), this);
		}
		
		//如这进行清理，则将之前所有挂起全部清理掉
		if(dispose)
		{
			close();
		}
		
		//界面切换效果
		overridePendingTransition(animIN, animOUT);
		
	}
	
	/**
	 * 标题初始化
	 */
	protected void initBanner(){
		//初始化左侧按钮
		View v = findViewById(R.id.action_bar_back);
		// The left control's type picks its action: an ImageView goes back through onPrevState, a
		// TextView calls actionLeft; layouts without R.id.action_bar_back skip this.
		if(v != null){
			if(v instanceof ImageView){
				//在界面中放置中ImageView，并为其注册监听动作
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onPrevState();
					}
				});
			}//end of if(v instanceof ImageView)
			else if(v instanceof TextView){
				//在界面中放置中TextView，并为其注册监听动作
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionLeft();
					}
				});
			}//end of if(v instanceof TextView)
		}//end of if(v != null)
		//初始化右侧按钮
		TextView right = (TextView) findViewById(R.id.action_bar_action);
		// The right control is cast to TextView, so that id must name a TextView in any layout
		// that has it; when absent, no listener is set.
		if(right != null){
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					actionRight();
				}
			});
		}
	}//end of iniBanner
	
	/**
	 * 设置标题栏右侧按钮文字
	 * @param right
	 */
	protected void setRightText(String right){
		// Call after setContentView; if the layout lacks the view nothing changes, and the cast
		// requires a TextView.
		View v = findViewById(R.id.action_bar_action);
		if(v != null){
			((TextView)v).setText(right);
		}
	}

	public void onException() {
		
	}

}
