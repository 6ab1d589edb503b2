/*
 * Lets the user paint over one photo and hand the result back to the caller through setResult.
 * onCreate reads the file path, position and comment extras, loads the bitmap and turns it
 * upright, sizes the editing view to the screen width, then wires four buttons. Save asks for a
 * comment, writes the edited bitmap to a new PNG, deletes the old file and returns result 17.
 * Delete returns 19 with only the position, and a missing path returns 18 at once. The paint color
 * lives in the static EditImageView.index, so every instance shares it.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.project.EditImageView;
import com.chengdu.eenterprise.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPhotoActivity extends Activity {

	private EditImageView editImageView;
	
	private Button btnClear;
	private Button btnSave;
	private Button btnSet;
	private Button btnDelete;	//delete the photo
	
	/**
	 * Either the decoded file itself or a rotated copy of it; this is the bitmap handed to the
	 * editing view.
	 */
	private Bitmap photo;  
	public static final int TAKE_PHOTO = 1;
	
	private String filePath = "";	//the photo file path
	private String strComment = "";
	/**
	 * Index of this photo in the caller's list, echoed back in results 17 and 19 so the caller
	 * knows which entry to replace or remove.
	 */
	private int position = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editphoto);
        
        //get form UploaPhotoActivity intent data
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        filePath = bundle.getString("filepath");
        
        //check file path
        if (filePath == null || filePath.equals(""))
        {
        	// With no usable path the activity returns result 18 with an "error" extra and
        	// finishes. The return is needed because finish() alone does not stop the rest of
        	// onCreate from running.
        	intent = new Intent();
			bundle = new Bundle();
			bundle.putString("error", "File name is null or nothing!");
			intent.putExtras(bundle);
			
			//set return value
			this.setResult(18, intent);
			Log.w("EditPhotoActivity", "file path is null.");
			finish();
			return;
        }
        
        // Bundle.getInt gives 0 when "position" is absent.
        position = bundle.getInt("position");
        
        strComment = bundle.getString("comment");
        // A missing comment becomes "" so it can be logged and preset in the edit box without null
        // checks.
        if (strComment == null)
        	strComment = "";
        
        Log.e("EditPhotoActivity intent data", filePath + " " + position + " "+ strComment);
        
        //init View
        editImageView = (EditImageView)findViewById(R.id.iv_image);
        btnClear = (Button)findViewById(R.id.bt_clear);
        btnSave = (Button)findViewById(R.id.bt_save);
        btnSet = (Button)findViewById(R.id.bt_set);
        btnDelete = (Button)findViewById(R.id.bt_delete);
        
        // inSampleSize 1 decodes at full resolution, and inMutable requests a bitmap whose pixels
        // can be changed.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 1;    //not zoom
        option.inMutable = true;
        Matrix matrix =new Matrix();  
        
        Bitmap photoTmp = BitmapFactory.decodeFile(this.filePath, option); 
        //rotate landscape photos to portrait
        int width = photoTmp.getWidth();
        int height = photoTmp.getHeight();
        // Landscape photos are turned 90 degrees into a new bitmap so the editor always gets
        // portrait. For example, a 4000x3000 image becomes 3000 wide by 4000 high.
        if(width > height){   
        	matrix.setRotate(90, width, height);
        	photo = Bitmap.createBitmap(photoTmp, 0, 0, width, height, matrix, true); 
        }
        else
        	photo = photoTmp;
        
        //reset the view size(width: as same as the phone's width; height: scale same as the photo)
    	LayoutParams params = editImageView.getLayoutParams();  
    	
    	Log.e("EditPhotoActivity photo.width", "" + width);
        Log.e("EditPhotoActivityphoto.height", "" + height);
        Log.e("EditPhotoActivity params.width", "" + params.width);
        Log.e("EditPhotoActivity params.height", "" + params.height);
    	
    	// The view takes the display width, and its height keeps the aspect ratio of the possibly
    	// rotated photo. A 1080 screen and a 3000x4000 photo give 1080*4000/3000 = 1440.
    	// Multiplying before dividing keeps integer precision.
    	params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        params.height = params.width * photo.getHeight() / photo.getWidth();
        
    	editImageView.setLayoutParams(params);
    	
        //set photo
        editImageView.setBitmap(photo);
        
        //set click event handler
        btnClear.setOnClickListener(new ButtonClearClickListener());
        btnSave.setOnClickListener(new ButtonSaveClickListener());
        btnSet.setOnClickListener(new ButtonSetClickListener());
        btnDelete.setOnClickListener(new ButtonDeleteClickListener());
        
        // Finishing without setResult hands the caller RESULT_CANCELED, and any painting is
        // discarded.
        View back = this.findViewById(R.id.back);
		back.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				//do not save any thing
				finish();
			}
		});
		
		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				call("4000000000");

			}});
    }
	
	/**
	 * Same direct call as the hotline area: ACTION_CALL dials without confirmation.
	 */
	public void call(String telNum) {
        Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
        Log.e("MyInstallTaskWeb=====>", telNum);
        startActivity(myIntentDial);

    }
	
	/**
	 * The back key acts like the back view: it finishes with no result, and returning true
	 * consumes the key.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		//do not save any thing
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/*
     * @class ButtonSaveClickListener
     * @desc 
     * 保存图片到本地.
     */
    private class ButtonSaveClickListener implements android.view.View.OnClickListener {
    	
    	@Override
    	public void onClick(View v) {
    		
    		Log.e("Comment", strComment);
			
			// The box is prefilled with the current comment; nothing changes until the positive
			// button is pressed.
			final EditText et = new EditText(EditPhotoActivity.this);
			et.setText(strComment);
			
    		AlertDialog dlg = new AlertDialog.Builder(EditPhotoActivity.this)    
            .setTitle("输入备注:")    
            .setView(et)  
            .setPositiveButton("确定", 
            		new DialogInterface.OnClickListener() {    

						@Override
						public void onClick(DialogInterface dialog, int which) {
							strComment = et.getText().toString();
							
				    		// Naming by the current milliseconds gives a file distinct from the
				    		// source, so the source is deleted only after the new PNG exists.
				    		String filename = HttpUtil.saveDir + "/POP" + System.currentTimeMillis() + ".png";
				    		File f = new File(filename);
							try {
								
								//create a new file
								f.createNewFile();
								
								//get output stream
								FileOutputStream fos = new FileOutputStream(f);

								//save the bitmap data to the file
								Bitmap bm = editImageView.getBitmap();
								// PNG is lossless, so the quality argument 100 does not change the
								// output.
								bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
								
								fos.flush();

								//close output stream
								fos.close();
								bm.recycle();
								
								//display
								Toast.makeText(EditPhotoActivity.this, "图片保存到" + filename, Toast.LENGTH_SHORT).show();
								Log.w("EditPhotoActivity", "图片保存到" + filename);
								
								//delete old file
								File file = new File(filePath);
								if (file.exists())
									file.delete();
								
								filePath = filename;	//the photo file path is change
								
							} catch (IOException e) {
								e.printStackTrace();
								Log.w("EditPhotoActivity", "ButtonSaveClickListener catch a exception.");
								Toast.makeText(EditPhotoActivity.this, "保存图片失败", Toast.LENGTH_LONG).show();
								return;
								
							}
							//close activitys, once the photo is saved
							
							//set return value
							Intent intent = new Intent();
							intent.putExtra("comment", strComment);
							intent.putExtra("filepath", filePath);
							intent.putExtra("position", position);
							
							EditPhotoActivity.this.setResult(17, intent);
							
							Log.w("EditPhotoActivity", "return UploaPhotoActivity.");
							EditPhotoActivity.this.finish();
				    		
						}    
                })    
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            
	            @Override
	            public void onClick(DialogInterface dialog, int which) {  
	            	// Cancel discards the typed text; strComment keeps its earlier value.
	            	Log.e("EditPhotoActivity comment", strComment);
	            }  
	          })
           .create();
           
           dlg.show();
    	}
    }
    
    /**
     * @class ButtonClearClickListener
     * @desc
     * clear all the color the user painted.
     */
    private class ButtonClearClickListener implements android.view.View.OnClickListener {

    	@Override
    	public void onClick(View v) {

    		//clear all the color the user painted
    		editImageView.clear();
    	}
    }
    
    /**
     * @class ButtonDeleteClickListener
     * @desc
     * delete the photo.
     */
    private class ButtonDeleteClickListener implements android.view.View.OnClickListener {

    	@Override
    	public void onClick(View v) {

    		//set return value
			Intent intent = new Intent();
			// Only the position is reported; the photo file on disk is not touched here.
			intent.putExtra("position", position);
			
			EditPhotoActivity.this.setResult(19, intent);
			
			Log.w("EditPhotoActivity", "return UploaPhotoActivity.");
			EditPhotoActivity.this.finish();
    	}
    }
    
    /**
     * @class ButtonSetClickListener
     * @desc
     * chose the color to paint.
     */
    private class ButtonSetClickListener implements android.view.View.OnClickListener {

    	@Override
    	public void onClick(View v) {
    		
    		//create Dialog
            final String items[] = {"红色", "蓝色", "绿色"};  
            AlertDialog.Builder builder = new AlertDialog.Builder(EditPhotoActivity.this);  
            builder.setTitle("选择颜色");  
            
            // The list position 0, 1 or 2 is written to the static EditImageView.index, which also
            // preselects that entry the next time the dialog opens.
            builder.setSingleChoiceItems(items, EditImageView.index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {  
                	
                	Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show(); 
                	Log.w("EditPhotoActivity", "choose the " + items[item]);
                	
                	EditImageView.index = item;
                	// Cancelling right after the choice lets one tap both pick the color and close
                	// the dialog.
                	dialog.cancel();  
                }  
            }).show();  
    	}
    }
}
