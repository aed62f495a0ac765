/*
 * Generates per-width dimens.xml resource folders from parsed DimenValues. The static
 * createBaseFile writes the pixel base file, numbering the entries from 1 to max. createAll writes
 * one file per supported width, scaling px values and keeping other values unchanged. Both go
 * through write, which creates the folder and wraps the lines in a resources root.
 */
package com.garnonia.mo.client.commons.utils.dimenscreate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * 写dimens文件。基准文件values-1920x1080/dimens.xml按1080px宽（即360dp，3倍密度）的设计稿给出px值，
 * 每个支持的屏幕宽度（Config.SUPPORT_DEVICES，单位dp）生成一个values-sw{宽}dp/dimens.xml，
 * 值按宽度等比换算成dp：1080px宽的30px在360dp宽上为10dp，在400dp宽上为11.11dp。
 */
public class DimensCreator {

    private static final String BASE_FOLDER = "values-1920x1080";

    private final String resDir;

    /**
     * The dimen entries, in the order they are written into every generated file.
     */
    private final List<DimenValues> values;

    public DimensCreator(String resDir, List<DimenValues> values) {
        this.resDir = resDir;
        this.values = values;
    }

    /**
     * 生成基准文件：plus_px_1到plus_px_max，值为1px到{max}px
     */
    public static void createBaseFile(String resDir, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= max; i++) {
            sb.append("    <dimen name=\"plus_px_").append(i).append("\">").append(i).append("px</dimen>\n");
        }
        try {
            write(new File(resDir, BASE_FOLDER), sb.toString());
        } catch (IOException e) {
            // The base file's write errors are only printed, while createAll passes them on to its
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * 为每个支持的屏幕宽度生成一个dimens文件，已有文件被覆盖
     */
    public void createAll() throws IOException {
        for (int device : Config.SUPPORT_DEVICES) {
            StringBuilder sb = new StringBuilder();
            for (DimenValues value : values) {
                sb.append("    <dimen name=\"").append(value.name).append("\">")
                        .append(scale(value.value, device)).append("</dimen>\n");
            }
            write(new File(resDir, "values-sw" + device + "dp"), sb.toString());
        }
    }

    /**
     * "30px" on a 360dp screen gives "10.0dp"; values in other units are kept as they are.
     */
    static String scale(String value, int deviceDp) {
        // Values that are null or not in px, such as "12sp" or "8dp", pass through unchanged.
        if (value == null || !value.endsWith("px")) {
            return value;
        }
        float px = Float.parseFloat(value.substring(0, value.length() - 2));
        // For example, 25px where deviceDp equals Config.DEFAULT_VALUE gives 25/3 = 8.333.
        float dp = px / 3f * deviceDp / Config.DEFAULT_VALUE;
        // Rounds to two decimals: 8.333 becomes 833 hundredths, written as "8.33dp".
        return Math.round(dp * 100) / 100f + "dp";
    }

    private static void write(File folder, String dimens) throws IOException {
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // The file name is always dimens.xml, and the writer encodes it as UTF-8 to match the
        // header.
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, "dimens.xml")), "UTF-8");
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            writer.write(dimens);
            writer.write("</resources>\n");
        } finally {
            writer.close();
        }
    }
}
