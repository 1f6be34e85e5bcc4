/*
 * Welcome screen fed by rows of the "paperwelcome" table, read through PaperDatabaseHelper in
 * onCreate. When there are rows, it builds a PaperWelcomeView from them and sets state 2. When the
 * query returns nothing or throws, it shows the icon drawable stretched full screen and sets state
 * 1, and then any touch finishes the page. onDestroy undoes whichever path ran: it recycles the
 * default bitmap or releases the welcome view. The back key is swallowed throughout.
 */
package com.obletec.bplusc.httpservice.block;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.view.ItemData;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PaperWelcomeActivity extends SuperAbstractActivity
{
	
	//--------------------------成员变量-----------------------
	public static PaperWelcomeActivity instance;
	
	/**
	 * Kept only to inflate the container layout in onCreate.
	 */
	private LayoutInflater inflater;
	
	private LinearLayout container; 
	
	/**
	 * Non-null only when the default image is showing; onDestroy uses it to know there is a bitmap
	 * to recycle.
	 */
	private MaskingImageView maskImage;
	
	// 1：缺省欢迎页，2：轮播欢迎页
	private int state;
	
	private PaperWelcomeView welcomeView;

	
//--------------------------接口实现-----------------------
	
	@Override
	protected final ViewGroup getContentContainer()
	{
		// Returns null, so the content is attached in onCreate with addContentView instead.
		return null;
	}
	
	@Override
	protected final void loadPage( HashMap map )
	{
		
	}
	
//--------------------------自定义方法-----------------------

	public static PaperWelcomeActivity getInstance()
	{	
		// Returns the most recently created instance, which stays set after that activity is
		// destroyed.
		return instance;
	}
	
	protected void onPause() {
		super.onPause();
		
	}

	protected void onResume() 
	{
		super.onResume();
		
	}
	
	private void showDefaultImage() 
	{
		// The null check stops a second call from adding the image twice. For example, if a query
		// with no rows shows the image and a later close call throws, the catch calls this again
		// and does nothing.
		if ( maskImage == null ) 
		{
			state = 1;
			
			maskImage = new MaskingImageView(this);
			container.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			maskImage.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			maskImage.setScaleType( ImageView.ScaleType.FIT_XY );
			maskImage.setImageBitmap( BitmapFactory.decodeResource( getResources(), R.drawable.icon ) );
			container.addView( maskImage );
		}
	}
	
	/**
	 * Public entry so code holding getInstance() can end the welcome page.
	 */
	public void close()
	{
		finish();
	}
	
	// 页面启动
	protected void onCreate( Bundle savedInstanceState )
	{
		super.requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		
		instance = this;
		inflater = (LayoutInflater) instance.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		container = (LinearLayout) inflater.inflate( R.layout.paper_welcome_activity, null );
		
		ArrayList pupilarList = new ArrayList();// 欢迎页条目列表
		
		try 
		{
			PaperDatabaseHelper helper = new PaperDatabaseHelper( instance );
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query("paperwelcome", null, null, null, null, null, null);
            // An empty result is treated the same as a missing cursor, leaving state 1 and the
            // default image.
            if ( cursor == null || cursor.getCount() == 0) 
            {
            	// 无配置数据时显示缺省欢迎页   
            	showDefaultImage();
            }
            else 
            {
            	state = 2;
            	
                // Overwritten on every row, so the view gets the polling type and time of the last
                // row read.
                String polling_type = "";  
        		String polling_time = "";
                while ( cursor.moveToNext() ) 
                {
					ItemData itemData = new ItemData();
					polling_type = cursor.getString( cursor.getColumnIndex( "polling_type" ) );
					polling_time = cursor.getString( cursor.getColumnIndex( "polling_time" ) );
					itemData.showType = cursor.getString(cursor.getColumnIndex("show_type"));
				    itemData.detailUrl = cursor.getString(cursor.getColumnIndex("detail_url"));
				    itemData.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
				    itemData.shareText = cursor.getString(cursor.getColumnIndex("share_text"));
				    itemData.onlineUrl = cursor.getString(cursor.getColumnIndex("online_url"));
					pupilarList.add( itemData );
                }
                
                // Built only after the loop, so it receives the complete item list at once.
                welcomeView = new PaperWelcomeView( instance, pupilarList, polling_type, polling_time );
                
                container.addView( welcomeView.getView() );
                
                cursor.close();
            }
            
            db.close();
            helper.close();
        } 
		catch ( Exception ex )
		{
			// 数据库异常时显示缺省欢迎页                 
			showDefaultImage();
		}
		
		// The container is attached here on both the database path and the default path.
		LayoutParams params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		addContentView( container, params );
	}
	
	public void onDestroy()
	{
		super.onDestroy();

		if ( maskImage != null ) 
		{
			container.removeView( maskImage );
			// 图片Bitmap内存回收
			Drawable drawable = maskImage.getDrawable();
			// The instanceof test is enough here, because it is already false for a null drawable.
			if ( (drawable!= null) && (drawable instanceof BitmapDrawable)) 
			{
				((BitmapDrawable) drawable).getBitmap().recycle();
			} 
			// Cleared so the recycled bitmap's view is not reused.
			maskImage = null;
		}
		
		if ( welcomeView != null ) 
		{
			welcomeView.release();
		}
		
		container = null;
	}

	public boolean onTouchEvent( MotionEvent event ) 
	{
		// On the default page, any touch action, including the first down, closes it. In state 2
		// touches go only to super.
		if ( state == 1 ) 
		{
			finish();
		}
		
		return super.onTouchEvent(event);
	}

	// 设置消息拦截,屏蔽返回键
	
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		// Returns true for the back key so it never reaches the activity's default back handling.
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{   
			return true; 
		}
		
		return super.dispatchKeyEvent( event );
	}
	
}
