/*
 * Drives the Home screen's share flow end to end under Robolectric and checks each exported file.
 * export() puts three readings into the open group, taps share and answers the name dialog, first
 * with an empty name, which must keep the dialog open. It then picks a format in the select
 * dialog. read() checks the save toast and the chooser before reading the file. PdfDocument is
 * shadowed by a class that counts finished pages and writes only a short text holding that count.
 */
package com.pridalin.thickness;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.SPUtils;
import com.pridalin.thickness.db.DBUtils;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.ui.activity.HomeActivity;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExportTest {

    // 默认图形模式下 PdfDocument 没有 native 实现：页面画在 Bitmap 上，写出最小的 PDF 结构
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * Pages finished so far; writeTo puts this number after /Count, which pdfIsOnePage checks.
         */
        private int mPages;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // A Bitmap of the page's size backs the Canvas, so the app's drawing code runs on real
            // pixels; the Page is built by reflection through its Canvas and PageInfo constructor.
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            mPages++;
        }

        @Implementation
        protected void writeTo(OutputStream out) throws java.io.IOException {
            // For one finished page this writes a header line, <</Type/Pages/Count 1>> and an end
            // marker.
            out.write(("%PDF-1.4\n<</Type/Pages/Count " + mPages + ">>\n%%EOF").getBytes());
        }
    }

    private HomeActivity mActivity;

    // 静态缓存里上一个测试的 SharedPreferences 和目录：前后都清掉
    @Before
    @After
    public void clearCaches() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(SPUtils.class, "SP_UTILS_MAP").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        // Idling the main looper runs what the click posted, such as showing the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 读数 12.5、3.0（低于下限 5）、20.0，经首页的分享流程导出为第 type 种（PDF、PNG、CSV、TXT）
    private File export(String name, int type) {
        // Touching the application creates it here, because the class is annotated for lazy
        // creation and DBUtils is used next.
        RuntimeEnvironment.getApplication();
        GroupInfo group = DBUtils.getGroupInfoOpen();
        // With a lower limit of 5, the reading 3.0 is expected to be reported as Low, and 12.5 and
        // 20.0 as OK.
        group.setOut_down_limit(5);
        float[] values = {12.5f, 3f, 20f};
        for (int i = 0; i < values.length; i++) {
            // Replaces only the first three slots; the other slots of the open group keep their
            // content.
            group.getData().set(i, new GroupInfo.MeasureData((byte) 0, values[i]));
        }
        DBUtils.saveGroupInfo(group);
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mActivity.findViewById(R.id.tv_group_share).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        EditText editText = input.findViewById(R.id.et_input_message);
        editText.setText("");
        confirm(input);
        assertTrue(input.isShowing());
        editText.setText(name);
        confirm(input);
        Dialog select = ShadowDialog.getLatestDialog();
        ((RecyclerView) select.findViewById(R.id.rv_select_list)).findViewHolderForAdapterPosition(type).itemView.performClick();
        confirm(select);
        // The expected path is the external Documents folder plus the name and the extension
        // chosen by type; for example, name report with type 2 gives report.csv.
        return new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name + new String[]{".pdf", ".png", ".csv", ".txt"}[type]);
    }

    // 文件已提示保存位置并交给分享选择器
    private String read(File file) throws Exception {
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith(file.getPath()));
        // getNextStartedActivity consumes the recorded intent, so a later null check sees only
        // activities started after this point.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(mActivity).getNextStartedActivity().getAction());
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfIsOnePage() throws Exception {
        String pdf = read(export("report", 0));
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("/Count 1>>"));
    }

    @Test
    public void pngDecodesAsImage() throws Exception {
        File file = export("report", 1);
        read(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image header, so positive sizes show that the file
        // decodes as an image without loading its pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        assertTrue(options.outWidth > 0 && options.outHeight > 0);
    }

    @Test
    public void csvHoldsReadingsAndResults() throws Exception {
        String csv = read(export("report", 2));
        assertTrue(csv.contains(",Group1\n"));
        // Each row holds the index, the value with two decimals and the result, in slot order;
        // 3.00 is Low against the lower limit of 5.
        assertTrue(csv.endsWith("\n1,12.50,OK\n2,3.00,Low\n3,20.00,OK\n"));
    }

    @Test
    public void txtHoldsReadingsAndFailedWriteIsToldNotShared() throws Exception {
        String txt = read(export("report", 3));
        assertTrue(txt.endsWith("\n1\t12.50\tOK\n2\t3.00\tLow\n3\t20.00\tOK\n"));
        // A name with a slash points into a folder that does not exist, so the write is expected
        // to fail with a toast and open no chooser. The earlier chooser intent was already
        // consumed by read.
        export("no/dir", 3);
        assertEquals(mActivity.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
