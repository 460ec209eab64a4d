/*
 * Shows one popup image at a geographic point on the map. One to three bitmaps are stitched left
 * to right into a single image and stored in one item in field d, with the point, the index and
 * each piece's width. The item is then added to the base layer. Showing a new popup first removes
 * the current one, so at most one item is held. Each add or remove is followed by a.d(mLayerID).
 */
package com.baidu.platform.comapi.map.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.base.p;

/**
 * 要在地图中显示的弹窗图层，地图中只显示最近一次设置的弹窗
 *
 */
public class f extends p
{

    /**
     * 弹窗数据项
     */
    private r d;

    /**
     * 构造弹窗覆盖物
     *
     * @param mapcontext
     *            地图上下文
     */
    public f(c mapcontext)
    {
        super(mapcontext);
        mType = 21;
        c_3 = "popup";
    }

    /**
     * 将多张图片从左到右拼接为一张
     */
    private Bitmap a(Bitmap[] bitmaps) {
        // Width is the sum of all piece widths and height is the tallest piece, so widths 20, 40,
        // 20 with heights 30, 50, 30 give an 80 by 50 bitmap; bitmaps[0] requires a non-empty
        // array, which the caller ensures.
        int width = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            width += bitmaps[i].getWidth();
        }
        int height = bitmaps[0].getHeight();
        for (int i = 1; i < bitmaps.length; i++) {
            if (height < bitmaps[i].getHeight()) {
                height = bitmaps[i].getHeight();
            }
        }
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
        int w = 0;
        // Each piece is drawn top-aligned at the running sum of the widths before it, so the
        // pieces above land at x = 0, 20 and 60; shorter pieces leave transparent space below.
        for (int i=0; i<bitmaps.length; i++) {
            if (i > 0) {
                w += bitmaps[i - 1].getWidth();
            }
            canvas.drawBitmap(bitmaps[i], w, 0, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		return result;
	}

    /**
     * 在地图中显示点的气泡,指定点的经纬度和气泡图片
     *
     * @param mark
     *            作为弹窗显示的图片
     * @param pt
     *            指定显示位置的经纬度坐标
     * @param index
     *            气泡在所在图片的索引
     */
    public void a(Bitmap mark, GeoPoint pt, int index)
    {
        // A single bitmap is wrapped so it takes the same checks and stitching as the array form.
        Bitmap marks[] = { mark };
        a(marks, pt, index);
    }

    /**
     * 在地图中显示点的气泡，可以指定一到三个气泡图片，指定点的经纬度和气泡图片
     *
     * @param marks
     *            Bitmap[]类型，数组长度1 <= length <= 3，按照顺序从左到右拼接
     * @param pt
     *            GeoPoint类型，指定显示位置的经纬度坐标
     * @param index
     *            int类型，指定的索引位置，不能小于0
     */
    public void a(Bitmap[] marks, GeoPoint pt, int index)
    {
        // 合法性检查
        if (pt == null || marks == null || marks.length == 0 || marks.length > 3)
            return;
        // 合法性检查
        for (int i = 0; i < marks.length; i++) {
            // Any null piece, a bad length, a null point or a negative index returns silently, and
            // any current popup stays shown.
            if (marks[i] == null)
                return;
        }

        // index范围
        if (index < 0)
        {
            return;
        }
        // The previous item is removed from the layer before d is replaced.
        if (d != null)
        {
            this.b();
        }

        d = new r();
        d.g = pt;
        d.b(a(marks));
        d.a = index;

        // Piece widths go into c, d and e and unused slots are 0, so two marks of widths 20 and 40
        // give 20, 40, 0.
        d.b = marks.length;
        switch (d.b) {
        case 1:
            d.c = marks[0].getWidth();
            d.d = 0;
            d.e = 0;
            break;
        case 2:
            d.c = marks[0].getWidth();
            d.d = marks[1].getWidth();
            d.e = 0;
            break;
        case 3:
            d.c = marks[0].getWidth();
            d.d = marks[1].getWidth();
            d.e = marks[2].getWidth();
            break;
        }
        
        super.a(d);
        a.d(mLayerID);
    }

    /**
     * 删除当前的窗口
     */
    public void b()
    {
        if (d != null)
        {
            super.c(d);
            a.d(mLayerID);
            // Clearing d makes a second call do nothing and lets the next show skip removal.
            d = null;
        }
    }
}
