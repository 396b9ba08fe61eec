/*
 * Exports one measurement group as a PNG, a one-page PDF, a CSV or a TXT file in the app's
 * external documents folder, then offers it through a share chooser. Both paths first keep only
 * the measurements whose result is not UNKNOWN. They then build eleven info values whose positions
 * match INFO_LABELS and INFO_VIEW_IDS. The image path inflates a layout off-screen, measures and
 * lays it out by hand, and draws it; the text path builds delimited lines. On an IOException the
 * error is logged and shown in a toast and nothing is shared; on success shareFile shows the saved
 * path and grants read access through FileProvider.
 */
package com.pridalin.thickness.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.pridalin.thickness.BuildConfig;
import com.pridalin.thickness.R;
import com.pridalin.thickness.app.AppConstant.MeasureResultLimit;
import com.pridalin.thickness.db.dao.GroupInfo;
import com.pridalin.thickness.ui.adapter.ExportImageMeasureDataAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * desc   : 导出分组数据（PDF / PNG / CSV / TXT）并分享
 */
public final class FileExportUtils {

    /** FileProvider 的 authority，与清单中的 provider 一致 */
    private static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    /** 分组信息的标签，顺序与 INFO_VIEW_IDS 一致 */
    private static final int[] INFO_LABELS = {
            R.string.export_label_group_name, R.string.export_label_count,
            R.string.export_label_max_value, R.string.export_label_min_value,
            R.string.export_label_average_value, R.string.export_label_standard_value,
            R.string.export_label_up_limit, R.string.export_label_down_limit,
            R.string.export_label_units, R.string.export_label_materials, R.string.export_label_probe};

    /** 导出视图中显示分组信息的控件 */
    private static final int[] INFO_VIEW_IDS = {
            R.id.tv_export_group_name, R.id.tv_export_count,
            R.id.tv_export_max_value, R.id.tv_export_min_value,
            R.id.tv_export_average_value, R.id.tv_export_standard_value,
            R.id.tv_export_up_limit, R.id.tv_export_down_limit,
            R.id.tv_export_units, R.id.tv_export_materials, R.id.tv_export_probe};

    private FileExportUtils() {
    }

    /**
     * 导出图片：分组视图绘制成 PNG，或画在一页 PDF 上
     */
    public static void exportImage(Activity activity, boolean pdf, String name, GroupInfo group) {
        // The filtered list drives both the rows and the count shown as "count/max", e.g. 8 valid
        // measurements in a group with max count 10 gives "8/10".
        List<GroupInfo.MeasureData> list = getCountedData(group);
        // Inflated without a parent, so the root's layout params are dropped and its size comes
        // only from the explicit measure call below.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_export_image, null);
        String[] values = getInfoValues(group, list.size());
        for (int i = 0; i < INFO_VIEW_IDS.length; i++) {
            TextView textView = view.findViewById(INFO_VIEW_IDS[i]);
            // Each text reads "label: value", which relies on the label, view-id and value arrays
            // sharing the same order and length.
            textView.setText(activity.getString(INFO_LABELS[i]) + ": " + values[i]);
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_export_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ExportImageMeasureDataAdapter adapter = new ExportImageMeasureDataAdapter(activity);
        adapter.setSimpleInfo(group);
        adapter.setData(list);
        recyclerView.setAdapter(adapter);

        // 宽度取屏幕宽度，高度不限，列表全部展开
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The view is never attached to a window, so measure and layout must be called by hand
        // before draw; otherwise its size stays zero and nothing is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        File file = new File(getExportDir(activity), name + (pdf ? ".pdf" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (pdf) {
                PdfDocument document = new PdfDocument();
                try {
                    // The page size in points equals the view size in pixels, so a view 1080
                    // pixels wide draws one-to-one onto a page 1080 points wide; the page number
                    // is 1.
                    PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(
                            view.getMeasuredWidth(), view.getMeasuredHeight(), 1).create());
                    view.draw(page.getCanvas());
                    document.finishPage(page);
                    document.writeTo(out);
                } finally {
                    // Closing in finally frees the document's native resources even when writeTo
                    // throws.
                    document.close();
                }
            } else {
                // ARGB_8888 takes 4 bytes per pixel, so a view of 1080×5000 pixels needs about
                // 21.6 MB for this bitmap.
                Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Recycling right after compressing frees the pixel memory without waiting for
                // garbage collection.
                bitmap.recycle();
            }
        } catch (IOException e) {
            Timber.e(e);
            ToastUtils.show(R.string.export_failed);
            // Returning here skips sharing; any partly written file stays in the export folder.
            return;
        }
        // Sharing runs after try-with-resources has closed the stream, so the file is complete
        // when another app reads it.
        shareFile(activity, file, pdf ? "application/pdf" : "image/png");
    }

    /**
     * 导出文本：分组信息，然后每条有效数据一行（序号、测量值、结果）
     */
    public static void exportText(Activity activity, boolean csv, String name, GroupInfo group) {
        List<GroupInfo.MeasureData> list = getCountedData(group);
        String[] values = getInfoValues(group, list.size());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < INFO_LABELS.length; i++) {
            // One line per info label, e.g. in TXT "label<TAB>value", and in CSV "label,value".
            appendLine(builder, csv, activity.getString(INFO_LABELS[i]), values[i]);
        }
        // A header row naming the three columns of the rows that follow.
        appendLine(builder, csv, activity.getString(R.string.export_label_number),
                activity.getString(R.string.export_label_value), activity.getString(R.string.export_label_result));
        for (int i = 0; i < list.size(); i++) {
            GroupInfo.MeasureData data = list.get(i);
            // Numbers count positions in the filtered list, so skipped entries leave no gaps: data
            // [valid, UNKNOWN, valid] gives rows 1 and 2.
            appendLine(builder, csv, String.valueOf(i + 1), data.getValueText(group.getUnits()), data.getResultText(group));
        }

        File file = new File(getExportDir(activity), name + (csv ? ".csv" : ".txt"));
        // The charset is set to UTF-8 explicitly rather than left to the platform default;
        // OutputStreamWriter writes no byte order mark.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(builder.toString());
        } catch (IOException e) {
            Timber.e(e);
            ToastUtils.show(R.string.export_failed);
            return;
        }
        shareFile(activity, file, csv ? "text/csv" : "text/plain");
    }

    /**
     * 有效数据：结果不是 UNKNOWN 的测量值
     */
    private static List<GroupInfo.MeasureData> getCountedData(GroupInfo group) {
        // Keeps the group's original order of measurements.
        List<GroupInfo.MeasureData> list = new ArrayList<>();
        for (GroupInfo.MeasureData data : group.getData()) {
            if (data.getResult(group) != MeasureResultLimit.UNKNOWN) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * 分组信息的值，顺序与 INFO_LABELS 一致；统计值取分组中保存的值
     */
    private static String[] getInfoValues(GroupInfo group, int count) {
        // The two limits are printed with String.valueOf, without the unit-based rounding that
        // formatValue applies to the four statistics.
        int units = group.getUnits();
        return new String[]{
                group.getGroupName(),
                count + "/" + group.getMaxCount(),
                MyUtils.formatValue(units, group.getMax_value()),
                MyUtils.formatValue(units, group.getMin_value()),
                MyUtils.formatValue(units, group.getAverage_value()),
                MyUtils.formatValue(units, group.getStandard_value()),
                String.valueOf(group.getOut_up_limit()),
                String.valueOf(group.getOut_down_limit()),
                MyUtils.getUnitsText(group),
                MyUtils.getMaterialsText(group),
                MyUtils.getProbeText(group)};
    }

    /**
     * CSV 用逗号分隔（含逗号、引号或换行的字段加引号），TXT 用制表符分隔
     */
    private static void appendLine(StringBuilder builder, boolean csv, String... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                builder.append(csv ? "," : "\t");
            }
            // String.valueOf turns a null field into the text "null" instead of throwing.
            String field = String.valueOf(fields[i]);
            // CSV quoting doubles inner quotes and wraps the field, e.g. a,"b" becomes "a,""b""".
            if (csv && (field.contains(",") || field.contains("\"") || field.contains("\n"))) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            builder.append(field);
        }
        // Every line, including the last, ends with a single \n.
        builder.append('\n');
    }

    /**
     * 应用专属的外部文件目录，写入不需要存储权限
     */
    private static File getExportDir(Context context) {
        // Files in this folder are removed together with the app's data when the app is
        // uninstalled.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * 提示保存位置，并通过 FileProvider 分享文件
     */
    private static void shareFile(Activity activity, File file, String type) {
        ToastUtils.show(activity.getString(R.string.export_saved_to, file.getAbsolutePath()));
        // getUriForFile throws IllegalArgumentException unless the file lies under a path
        // configured for this provider authority.
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Gives the receiving app read access to this one URI only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.export_share_title)));
    }
}
