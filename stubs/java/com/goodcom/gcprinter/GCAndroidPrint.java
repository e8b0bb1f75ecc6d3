package com.goodcom.gcprinter;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the handheld's built-in receipt printer (a device, not rebuilt here). The draw
 * calls buffer lines; GcPrintText "prints" them into {@link #printed} and onto standard output,
 * where a run or a test can read them. The device reports its warnings (1: no paper, 2: too hot)
 * to {@link #handler}. Printing is immediate, so the printer is always idle: status 0.
 */
public class GCAndroidPrint {

    public final List<String> printed = new ArrayList<>();
    public Handler handler;
    private final List<String> buffer = new ArrayList<>();

    public void GcPRNInit() {
    }

    public void GcPRNFree() {
    }

    public int GcGetPrnStatus() {
        return 0;
    }

    public void GcSetMsgHandler(Handler handler) {
        this.handler = handler;
    }

    public void GcSeLanguageType(int language, int codePage) {
    }

    public void GcSetBarcodeType(int type) {
    }

    public void GcSetMaxSize(int size) {
    }

    public void GcPrintBitmap(Bitmap bitmap, int align, boolean invert) {
        buffer.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public void GcDrawFormatText(char[] text, char[] format) {
        buffer.add(new String(text).trim());
    }

    /**
     * One line: its left, centre and right parts, those given, joined by a space.
     */
    public void GcDrawText(char[] left, int leftFormat, char[] center, int centerFormat, char[] right, int rightFormat) {
        StringBuilder line = new StringBuilder();
        for (char[] part : new char[][]{left, center, right}) {
            if (part != null) {
                line.append(line.length() > 0 ? " " : "").append(part);
            }
        }
        buffer.add(line.toString());
    }

    public void GcPrintText(boolean cut) {
        for (String line : buffer) {
            System.out.println("[printer] " + line);
        }
        printed.addAll(buffer);
        buffer.clear();
    }

    /**
     * Drops what was drawn and not yet printed.
     */
    public void GcPrnStop() {
        buffer.clear();
    }
}
