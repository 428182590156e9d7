/*
 * ListView that measures every row and takes their full height instead of the height limit its
 * parent passes down.
 */
package com.fenrorel.jinchanggjj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 让列表按全部内容高度展开，可嵌套在滚动视图中
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec;
		// Shifting right by two keeps the size inside the 30 bits a measure spec holds below its
		// two mode bits; with AT_MOST, ListView adds up its row heights up to this cap.
		heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
}
