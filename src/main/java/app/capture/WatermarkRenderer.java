/*
 * Draws a rounded information card into the lower-left corner of a canvas region: a blue header
 * with an optional badge and a title, a light body of label, colon and value rows, and an optional
 * blue footer holding the department. drawScaled is the synchronized entry that passes the whole
 * canvas size to drawWatermark. drawWatermark builds the rows from the model, sizes the card from
 * the region, and calls buildLayout to measure it, calling it a second time at a reduced width
 * when the card is taller than allowed. buildLayout relies on wrap to split each value into
 * width-limited lines, and both row labels and the footer label go through drawSpacedText. The
 * badge bitmap is decoded lazily from appContext and packageName and kept in static fields shared
 * by all callers, while release recycles a separate cached bitmap.
 */
package app.capture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import kotlin.text.StringsKt;
import check.Requirements;
import kotlin.collections.CollectionsKt;
import app.callbacks.FutureType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拍摄水印渲染：在画面左下角绘制一张圆角信息卡。
 * 顶部蓝色标题条（可选「消防救援」徽章 + 白色单位标题），
 * 中间为「标签（两端分散对齐）：内容」的行列表，长内容自动换行，
 * 底部可选「拍摄单位」条；卡片过高时按比例整体缩小以适配框高。
 */
public final class WatermarkRenderer {

    /**
     * Read only on the first badge load; if it is still null at that moment, the badge is marked
     * loaded with no bitmap and the drawn fallback is used from then on.
     */
    public static volatile Context appContext;
    /**
     * Set to true by release when the generation matches.
     */
    public static volatile boolean recycled = false;

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Package name given to the resource lookup of the badge drawable, used together with
     * appContext on the first draw that shows the logo.
     */
    public static volatile String packageName = "";

    /** release() 仅在传入值与之相同时才释放缓存。 */
    public static int generation = 0;

    /**
     * Most colors carry partial alpha, so the card lets the photo show through slightly;
     * badgeColor is opaque.
     */
    public static final int accentColor = Color.argb(212, 58, 122, 214);
    public static final int footerColor = Color.argb(158, 255, 255, 255);
    public static final int darkTextColor = Color.argb(236, 24, 24, 24);
    public static final int lightTextColor = Color.argb(236, 255, 255, 255);
    public static final int labelTextColor = Color.argb(250, 255, 255, 255);
    public static final int valueTextColor = Color.argb(218, 255, 255, 255);
    public static final int separatorColor = Color.argb(26, 0, 0, 0);
    public static final int badgeColor = Color.rgb(200, 16, 46);

    /**
     * Both are volatile so the unlocked fast path in drawWatermark sees a bitmap published inside
     * the lock; badgeLoaded becomes true even when decoding failed, leaving fireRescueBadge null
     * and not retried.
     */
    public static volatile Bitmap fireRescueBadge = null;
    public static volatile boolean badgeLoaded = false;

    /**
     * Within this class only release touches these: it recycles the bitmap before dropping both
     * references.
     */
    public static Bitmap cachedBitmap = null;
    public static String cachedText = null;

    // ── 公共 API ──────────────────────────────────────────────────────────────

    /** 释放缓存的水印位图的本机内存。幂等操作。 */
    public final synchronized void release(int capturedGeneration) {
        // A caller whose captured value differs from generation leaves the cache untouched.
        if (capturedGeneration != generation) return;
        recycled = true;
        if (cachedBitmap != null) {
            // Recycling frees the native pixel memory; the null check and the nulling after it let
            // a second call with the same generation pass through without effect.
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        cachedText = null;
    }

    /**
     * Shared instance whose monitor guards drawScaled, release and the badge load, so a draw
     * through drawScaled already holds the lock that the badge code takes again.
     */
    public static final WatermarkRenderer INSTANCE = new WatermarkRenderer();

    /**
     * 直接在给定的 Canvas 上按给定像素尺寸绘制水印。
     */
    public final synchronized void drawScaled(Canvas canvas, int w, int h, WatermarkModel model) {
        // Zero or negative sizes draw nothing; passing true as mirrored makes drawWatermark crop
        // the full canvas to a centered 16:9 area.
        if (w <= 0 || h <= 0) return;
        drawWatermark(canvas, model, new RectF(0, 0, w, h), true);
    }

    // ── 排版 ──────────────────────────────────────────────────────────────

    // 换行 & 缩放共用的比例常量。
    private static final float SIDE_OFFSET_RATIO = 0.040f;
    /**
     * Horizontal columns as fractions of card width: labels fill 0.040 to 0.245, the colon sits at
     * 0.262, values start at 0.296, and the title stops 0.025 short of the right edge;
     * BADGE_GAP_RATIO spaces the title from the badge.
     */
    private static final float TEXT_COLUMN_RATIO = 0.245f;
    private static final float BADGE_GAP_RATIO = 0.020f;
    private static final float VALUE_COLUMN_RATIO = 0.296f;
    private static final float COLON_X_RATIO = 0.262f;
    private static final float RIGHT_MARGIN_RATIO = 0.025f;

    // 每行高度占卡片宽度的比例。
    private static final float PER_TITLE_RATIO = 0.0765f;

    /** 按卡片宽度计算各行换行结果以及标题条、主体、页脚和整张卡片的高度。 */
    public static Layout buildLayout(ArrayList<InfoEntry> entries, WatermarkModel model, float cardWRaw) {
        // Clamping to 1 keeps every derived size positive even for a zero or negative width.
        float cardW = Math.max(cardWRaw, 1f);

        // Every vertical size is a fixed fraction of card width, so card height scales roughly
        // linearly with width, which drawWatermark relies on when shrinking an oversized card.
        // Example: at cardW 500 the header is 116, one row 38.25 and the text size 22.185.
        float headerH = cardW * 0.232f;
        float rowH = cardW * PER_TITLE_RATIO;
        float textSize = rowH * 0.58f;

        // Used only for measuring; drawWatermark later draws values with a paint of the same size
        // and default typeface, so wrapped lines fit when drawn.
        TextPaint textPainter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPainter.setColor(darkTextColor);
        textPainter.setTextSize(textSize);
        textPainter.setTypeface(Typeface.DEFAULT);

        // Values start at 0.296 of card width, and 0.296 + 0.686 leaves 0.018 on the right, the
        // same inset the row separators use.
        float contentAreaWidth = cardW * 0.686f;

        ArrayList<LayoutRow> rows = new ArrayList<>();
        double bodySum = 0;
        for (InfoEntry e : entries) {
            // Each entry's maxLines caps its line count, and the row is one rowH tall per
            // resulting line, so a two-line address doubles that row.
            List<String> lines = wrap(e.value, textPainter, contentAreaWidth, e.maxLines);
            float h = lines.size() * rowH;
            rows.add(new LayoutRow(e, lines, h));
            bodySum += h;
        }
        float bodyH = (float) bodySum;

        // footerH stays zero when model.department is blank. Drawing keys both the footer band
        // and the body's rounded bottom corners off footerH > 0.
        float footerH = StringsKt.isBlank(model.department) ? 0 : cardW * 0.076f;
        float cardH = headerH + bodyH + footerH;

        return new Layout(cardW, headerH, rowH, bodyH, footerH, cardH, rows);
    }

    /** 按字符足迹贪心换行；确保开头至少一个字符，
     *  多余文本被省略（ellipsized）以避免超出框宽。最多输出 maxLines 行。 */
    private static List<String> wrap(String text, TextPaint p, float maxW, int maxLines) {
        // An empty value still yields one empty line, so its row keeps a height of one rowH.
        if (text.length() == 0) {
            return CollectionsKt.listOf("");
        }
        ArrayList<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        float lineW = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Widths are measured one char at a time and summed.
            float cw = p.measureText(String.valueOf(c));
            // A line breaks before the char that would overflow, but only once it holds something,
            // so a single char wider than maxW still gets its own line. Example: with maxW 100 and
            // chars 30 wide, a line takes three chars (90), since a fourth would reach 120.
            if (lineW + cw > maxW && line.length() > 0) {
                out.add(line.toString());
                // On reaching maxLines, the overflowing char is appended to the last line and
                // ellipsize trims it to maxW with a trailing ellipsis, marking that text was cut;
                // continuing the example with maxLines 1, four chars go in and one ellipsized line
                // comes back.
                if (out.size() == maxLines) {
                    String last = (String) CollectionsKt.last(out) + c;
                    out.set(out.size() - 1, TextUtils.ellipsize(last, p, maxW, TextUtils.TruncateAt.END).toString());
                    return out;
                }
                line = new StringBuilder();
                lineW = 0;
            }
            line.append(c);
            lineW += cw;
        }
        // Leftover text becomes the final line; the checks below then cut the list to maxLines for
        // inputs that never reached the early return.
        if (line.length() > 0) out.add(line.toString());
        if (out.isEmpty()) {
            return CollectionsKt.listOf("");
        }
        // 只保留前 maxLines 行
        if (maxLines < 0) {
            // A negative maxLines is handed to Requirements.fail with a message containing the
            // count; null is returned if that call comes back.
            Requirements.fail(
                    FutureType.concat("Requested element count ", " is less than zero.", maxLines));
            return null;
        }
        // Zero returns an empty list, which gives the row zero height in buildLayout.
        if (maxLines == 0) {
            return CollectionsKt.emptyList();
        }
        if (maxLines >= out.size()) {
            return CollectionsKt.toList(out);
        }
        // Keeps the first maxLines lines in order; when only one is wanted it is taken directly.
        if (maxLines != 1) {
            ArrayList<String> taken = new ArrayList<>(maxLines);
            for (String s : out) {
                taken.add(s);
                if (taken.size() == maxLines) {
                    break;
                }
            }
            return CollectionsKt.toList(taken);
        }
        return CollectionsKt.listOf(CollectionsKt.first(out));
    }

    // ── 绘制 ───────────────────────────────────────────────────────────────────

    public final void drawWatermark(Canvas canvas, WatermarkModel model, RectF frame, boolean mirrored) {
        // An empty or inverted frame draws nothing.
        if (frame.width() <= 0 || frame.height() <= 0) return;

        // ── 构建当前显示的信息行 ──────────────────────────────────────────
        ArrayList<InfoEntry> entries = new ArrayList<>();
        boolean t = model.showTime;
        Double lat = model.latitude;
        String addr = model.address;
        String wx = model.weather;

        if (t) {
            // Formatters are created on each call with a fixed locale; the value reads date,
            // weekday name and hour:minute, separated by spaces.
            SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.CHINA);
            long ts = model.timestampMs;
            String dateStr = dateFmt.format(new Date(ts));
            String timeStr = timeFmt.format(new Date(ts));
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(ts);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dow - 1 indexes
            // weekdayNames from 0; the calendar and the formatters both use the default time zone.
            int dow = cal.get(java.util.Calendar.DAY_OF_WEEK);
            String weekday = WatermarkModel.weekdayNames[dow - 1];
            String timeValue = dateStr + " " + weekday + " " + timeStr;
            // Rows appear in the order of these checks: time, weather, location, longitude,
            // latitude, photographer; the third InfoEntry argument is the line cap given to wrap.
            entries.add(new InfoEntry("拍摄时间", timeValue, 1));
        }
        // Weather and location need their flag and non-blank text, and each may wrap to two lines.
        if (model.showWeather && !StringsKt.isBlank(wx)) {
            entries.add(new InfoEntry("天气", wx, 2));
        }
        if (model.showLocation && !StringsKt.isBlank(addr)) {
            entries.add(new InfoEntry("地点", addr, 2));
        }
        // Both coordinates must be present; degrees and minutes are truncated, not rounded.
        // Example: longitude 116.5 gives 116° and 0.5 × 60 = 30′, and latitude -33.99 gives 南纬 33°
        // with 59.4 cut to 59′.
        if (model.showCoordinates && lat != null && model.longitude != null) {
            double S = model.longitude;
            String eW = S >= 0 ? "东经" : "西经";
            int dLon = (int) Math.abs(S);
            int mLon = (int) ((Math.abs(S) - dLon) * 60);
            entries.add(new InfoEntry("经度", eW + " " + dLon + "°" + mLon + "′", 1));
            double d = lat;
            String nS = d >= 0 ? "北纬" : "南纬";
            int dLat = (int) Math.abs(d);
            int mLat = (int) ((Math.abs(d) - dLat) * 60);
            entries.add(new InfoEntry("纬度", nS + " " + dLat + "°" + mLat + "′", 1));
        }
        // The photographer row has no show flag and appears whenever the name is not blank.
        if (!StringsKt.isBlank(model.actorName)) {
            entries.add(new InfoEntry("拍摄人", model.actorName, 1));
        }
        // A card is still drawn with no rows when a title or department exists, showing only the
        // header, plus the footer when the department is set.
        if (entries.isEmpty() && StringsKt.isBlank(model.unitTitle) && StringsKt.isBlank(model.department)) return;

        // The caller's left edge is kept so that, after cropping, the card never starts left of
        // the original frame.
        float frameLeft = frame.left;
        // 按 16:9 比例在框内取居中区域作为排版区域。
        if (mirrored) {
            float previewAspect = 16f / 9f;
            // Example: a 2000 × 900 frame is wider than 16:9, so it is narrowed to 1600 wide
            // around its center; a 1080 × 1920 frame is instead cut to 607.5 high around its
            // center.
            if (frame.width() / frame.height() > previewAspect) {
                float wantedW = frame.height() * previewAspect;
                frame = new RectF(frame.centerX() - wantedW / 2, frame.top,
                        frame.centerX() + wantedW / 2, frame.bottom);
            } else {
                float wantedH = frame.width() / previewAspect;
                frame = new RectF(frame.left, frame.centerY() - wantedH / 2,
                        frame.right, frame.centerY() + wantedH / 2);
            }
        }

        // Card width is 32.2% of the area width and height is capped at 62% of its height; past
        // the cap, width is scaled by maxCardH / cardH and laid out again, bringing the height
        // near the cap because sizes follow width, though a changed wrap can shift it.
        float cardW = frame.width() * 0.322f;
        float maxCardH = frame.height() * 0.62f;
        Layout layout = buildLayout(entries, model, cardW);
        if (layout.cardH > maxCardH && layout.cardH > 0) {
            layout = buildLayout(entries, model, cardW * (maxCardH / layout.cardH));
        }

        float cardW_ = layout.cardW;
        float cardH = layout.cardH;

        float leftMarginPx = frame.width() * 0.017f;
        float bottomMarginPx = frame.width() * 0.017f;
        // Card sits 1.7% of area width in from the left and the same amount up from the bottom;
        // both margins are taken from width.
        float cardLeft = Math.max(frame.left + leftMarginPx, frameLeft);
        float cardTop = frame.bottom - bottomMarginPx - cardH;
        RectF cardRect = new RectF(cardLeft, cardTop, cardLeft + cardW_, cardTop + cardH);

        // One radius, 2.6% of card width, serves the shadow, header and body corners.
        float cardR = cardW_ * 0.026f;

        // ── 阴影 ──────────────────────────────────────────────────────────
        Paint shadowP = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowP.setColor(Color.argb(52, 0, 0, 0));
        // Offset right and down by a fraction of card width. It is drawn first, so the card covers
        // all but a thin right and bottom edge.
        canvas.drawRoundRect(new RectF(
                cardRect.left + 0.004f * cardW_, cardRect.top + 0.006f * cardW_,
                cardRect.right + 0.004f * cardW_, cardRect.bottom + 0.006f * cardW_), cardR, cardR, shadowP);

        // ── 蓝色标题条 ────────────────────────────────────────────────
        float headerH = layout.headerH;
        // Clipping to a path with only the top corners rounded keeps the header's lower edge
        // square where it meets the body; save and restore keep the clip off later drawing.
        Path headerPath = new Path();
        headerPath.addRoundRect(new RectF(cardRect.left, cardRect.top, cardRect.right, cardRect.top + headerH),
                new float[]{cardR, cardR, cardR, cardR, 0, 0, 0, 0}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(headerPath);
        Paint accentP = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentP.setColor(accentColor);
        canvas.drawRect(cardRect.left, cardRect.top, cardRect.right, cardRect.top + headerH, accentP);
        canvas.restore();

        // ── 徽章 ──────────────────────────────────────────────────────────
        float badgeSize = headerH * 0.7f;
        float badgeLeft = cardRect.left + headerH * 0.10f;
        float badgeTop = cardRect.top + (headerH - badgeSize) / 2;

        if (model.showLogo) {
            RectF badgeRect = new RectF(badgeLeft, badgeTop, badgeLeft + badgeSize, badgeTop + badgeSize);
            Bitmap badge;
            // Double-checked loading: the volatile flag lets later draws skip the lock, and the
            // recheck inside it stops two threads from both decoding. Any failure, including a
            // missing context, resources or drawable, leaves the badge null but still marks it
            // loaded.
            if (badgeLoaded) {
                badge = fireRescueBadge;
            } else {
                synchronized (WatermarkRenderer.this) {
                    if (!badgeLoaded) {
                        Bitmap loaded = null;
                        try {
                            Context ctx = appContext;
                            if (ctx != null) {
                                Resources res = ctx.getResources();
                                if (res != null) {
                                    int id = res.getIdentifier("fire_rescue_badge", "drawable", packageName);
                                    loaded = BitmapFactory.decodeResource(res, id);
                                }
                            }
                        } catch (Throwable ignored) {
                            loaded = null;
                        }
                        fireRescueBadge = loaded;
                        badgeLoaded = true;
                    }
                }
                badge = fireRescueBadge;
            }

            // Without a bitmap, a red rounded square with a white outlined flame stands in: the
            // outline starts at the top center, runs out to the shoulders and curves in to a point
            // at 94% of badge height.
            if (badge == null) {
                Paint badgeP = new Paint(Paint.ANTI_ALIAS_FLAG);
                badgeP.setColor(badgeColor);
                canvas.drawRoundRect(badgeRect, badgeRect.width() * 0.14f, badgeRect.width() * 0.14f, badgeP);
                Path flamePath = new Path();
                float fw = badgeRect.width(), fh = badgeRect.height();
                float cx = badgeRect.centerX(), topY = badgeRect.top + fh * 0.18f;
                flamePath.moveTo(cx, topY);
                flamePath.lineTo(cx + fw * 0.28f, topY + fh * 0.10f);
                flamePath.lineTo(cx + fw * 0.26f, topY + fh * 0.42f);
                flamePath.quadTo(cx + fw * 0.24f, topY + fh * 0.66f, cx, topY + fh * 0.76f);
                flamePath.quadTo(cx - fw * 0.24f, topY + fh * 0.66f, cx - fw * 0.26f, topY + fh * 0.42f);
                flamePath.lineTo(cx - fw * 0.28f, topY + fh * 0.10f);
                flamePath.close();
                Paint flameP = new Paint(Paint.ANTI_ALIAS_FLAG);
                flameP.setColor(Color.WHITE);
                flameP.setStyle(Paint.Style.STROKE);
                flameP.setStrokeWidth(badgeRect.width() * 0.045f);
                canvas.drawPath(flamePath, flameP);
            } else {
                // A white plate 5% larger on each side backs the bitmap, which is scaled to badge
                // height at its own aspect ratio and centered horizontally. Example: a 200 × 100
                // bitmap in a 70-pixel badge is drawn 140 × 70.
                Paint borderP = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderP.setColor(Color.WHITE);
                float pad = badgeRect.width() * 0.05f;
                RectF borderRect = new RectF(badgeRect.left - pad, badgeRect.top - pad,
                        badgeRect.right + pad, badgeRect.bottom + pad);
                canvas.drawRoundRect(borderRect, badgeRect.width() * 0.08f, badgeRect.width() * 0.08f, borderP);
                float bmpH = badgeRect.height();
                float bmpW = (float) badge.getWidth() / badge.getHeight() * bmpH;
                float bmpLeft = badgeRect.centerX() - bmpW / 2;
                Rect srcRect = new Rect(0, 0, badge.getWidth(), badge.getHeight());
                RectF dstRect = new RectF(bmpLeft, badgeRect.top, bmpLeft + bmpW, badgeRect.top + bmpH);
                Paint bmpP = new Paint(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(badge, srcRect, dstRect, bmpP);
            }
        }

        // ── 蓝色页眉条：白色标题文本 ─────────────────────────────────────────
        float textStartX = model.showLogo
                ? badgeLeft + badgeSize * 1.10f + cardW_ * BADGE_GAP_RATIO
                : cardRect.left + cardW_ * SIDE_OFFSET_RATIO;
        // Title area starts after the badge (badge width plus 10% and a 2% card-width gap) or at
        // 4% of card width, and ends 2.5% short of the right edge; a negative width is clamped to
        // zero and skips the title.
        float textAreaW = cardRect.right - cardW_ * RIGHT_MARGIN_RATIO - textStartX;
        if (textAreaW < 0) textAreaW = 0;
        if (textAreaW > 0) {
            TextPaint titleP = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            titleP.setColor(lightTextColor);
            // The smaller of 4.6% of card width and 34% of header height; since buildLayout makes
            // the header 23.2% of width, the cap is about 7.9% and the first value applies.
            float desired = cardW_ * 0.046f;
            float cap = headerH * 0.34f;
            titleP.setTextSize(Math.min(desired, cap));
            titleP.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            String titleText = StringsKt.isBlank(model.unitTitle)
                    ? "现场影像" : model.unitTitle;
            float titleW = titleP.measureText(titleText);
            // A title that fits is centered in the area; one that does not is ellipsized and
            // left-aligned. When no ellipsizing happened, the same string is kept and its measured
            // width reused.
            String tt = titleW > textAreaW
                    ? TextUtils.ellipsize(titleText, titleP, textAreaW, TextUtils.TruncateAt.END).toString()
                    : titleText;
            float titleW_ = (tt != titleText) ? titleP.measureText(tt) : titleW;
            float titleStartX = titleW > textAreaW ? textStartX : textStartX + (textAreaW - titleW_) / 2;
            Paint.FontMetrics fm = titleP.getFontMetrics();
            // Subtracting the mean of ascent, which is negative, and descent centers the glyphs on
            // the header's middle line; labels and footer text use the same formula.
            float baseline = cardRect.top + headerH / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(tt, titleStartX, baseline, titleP);
        }

        // ── 主体背景 ──────────────────────────────────────────────────
        float bodyTop = cardRect.top + layout.headerH;
        // A body exists only when there are rows, since cardH is header + body + footer; its
        // bottom corners round only when no footer follows, so the card's bottom stays rounded
        // either way.
        float footerTop = cardRect.bottom - layout.footerH;
        if (footerTop > bodyTop) {
            float bodyR = layout.footerH > 0 ? 0 : cardR;
            Path bodyPath = new Path();
            bodyPath.addRoundRect(new RectF(cardRect.left, bodyTop, cardRect.right, footerTop),
                    new float[]{0, 0, 0, 0, bodyR, bodyR, bodyR, bodyR}, Path.Direction.CW);
            Paint bodyP = new Paint(Paint.ANTI_ALIAS_FLAG);
            bodyP.setColor(footerColor);
            canvas.drawPath(bodyPath, bodyP);
        }

        // ── 主体行：分散对齐标签 + 冒号列 + 内容 ─────────────────────
        List<LayoutRow> rows = layout.rows;
        float rowH = layout.rowH;
        if (!rows.isEmpty()) {
            float cw = layout.cardW;

            TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(darkTextColor);
            labelPaint.setTextSize(rowH * 0.58f);
            labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            valuePaint.setColor(darkTextColor);
            valuePaint.setTextSize(rowH * 0.58f);
            valuePaint.setTypeface(Typeface.DEFAULT);

            Paint sepP = new Paint(Paint.ANTI_ALIAS_FLAG);
            sepP.setColor(separatorColor);
            // Separator width is 0.22% of card width but never under one pixel, so it stays
            // visible on small cards.
            float strokeW = cw * 0.0022f;
            sepP.setStrokeWidth(strokeW < 1 ? 1 : strokeW);

            float rowTop = cardRect.top + layout.headerH;
            for (int ri = 0; ri < rows.size(); ri++) {
                LayoutRow row = rows.get(ri);
                float rh = row.height;
                List<String> lines = row.lines;
                String title = row.entry.title;

                // Each row is centered on midY: the spaced label, a full-width colon at 26.2% of
                // card width, then value lines from 29.6%.
                float midY = rowTop + rh / 2f;

                drawSpacedText(canvas, title, cardRect, cw, midY, labelPaint);

                Paint.FontMetrics fm = labelPaint.getFontMetrics();
                float labelBaseline = midY - (fm.ascent + fm.descent) / 2;
                canvas.drawText("：", cardRect.left + cw * COLON_X_RATIO,
                        labelBaseline, labelPaint);

                // Value lines step 1.2 × text size as a block centered on midY, with the first
                // baseline one text size below the block top. Example: rowH 38.25 gives text
                // 22.185 and step 26.622, so a two-line value spans 53.244 inside a 76.5 row.
                float lineStep = valuePaint.getTextSize() * 1.2f;
                float startBaseY = midY - lines.size() * lineStep / 2 + valuePaint.getTextSize();
                float valX = cardRect.left + cw * VALUE_COLUMN_RATIO;
                float curBaseY = startBaseY;
                for (String line : lines) {
                    canvas.drawText(line, valX, curBaseY, valuePaint);
                    curBaseY += lineStep;
                }

                rowTop += rh;
                // Separators go only between rows, on each lower boundary, inset 1.8% of width at
                // both ends.
                if (ri < rows.size() - 1) {
                    float sepY = rowTop;
                    canvas.drawLine(cardRect.left + cw * 0.018f, sepY,
                            cardRect.right - cw * 0.018f, sepY, sepP);
                }
            }
        }

        // ── 页脚：强调条 ──────────────────────────────────────────
        if (layout.footerH > 0) {
            // Reached only when buildLayout gave the footer height, which happens for a non-blank
            // department.
            float cw = layout.cardW;
            float footerH = layout.footerH;
            if (footerH <= 0) return;
            // Header plus body from the card top equals cardRect.bottom - footerH.
            float footerTop2 = cardRect.top + layout.headerH + layout.bodyH;
            float fcardR = cw * 0.026f;

            // Only the bottom corners round, matching the square-cornered body above.
            Path footerPath = new Path();
            footerPath.addRoundRect(new RectF(cardRect.left, footerTop2, cardRect.right, cardRect.bottom),
                    new float[]{0, 0, 0, 0, fcardR, fcardR, fcardR, fcardR}, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(footerPath);
            Paint accentP2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            accentP2.setColor(accentColor);
            canvas.drawRect(cardRect.left, footerTop2, cardRect.right, cardRect.bottom, accentP2);
            canvas.restore();

            // Smaller of 70% of footer height and the row text size; with footerH at 7.6% and rowH
            // at 7.65% of card width that is 5.32% against about 4.44%, so footer text matches row
            // text.
            float footerTextSize = Math.min(footerH * 0.70f, layout.rowH * 0.58f);

            TextPaint footerLabelP = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            footerLabelP.setColor(labelTextColor);
            footerLabelP.setTextSize(footerTextSize);
            footerLabelP.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            TextPaint footerValP = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            footerValP.setColor(valueTextColor);
            footerValP.setTextSize(footerTextSize);
            footerValP.setTypeface(Typeface.DEFAULT);

            float midY2 = footerTop2 + footerH / 2f;
            // The fixed footer label uses the rows' label column, and the colon and value use the
            // row columns, so the footer lines up with the body.
            drawSpacedText(canvas, "拍摄单位", cardRect, cw, midY2, footerLabelP);

            Paint.FontMetrics fm2 = footerLabelP.getFontMetrics();
            float fLabelBaseY2 = midY2 - (fm2.ascent + fm2.descent) / 2;
            canvas.drawText("：", cardRect.left + cw * COLON_X_RATIO,
                    fLabelBaseY2, footerLabelP);

            float fvx = cardRect.left + cw * VALUE_COLUMN_RATIO;
            // Value width runs to 1.8% of card width short of the right edge; the department is
            // ellipsized into it on one line, and nothing is drawn when that width is not
            // positive.
            float fVRight = cardRect.right - fvx - cw * 0.018f;
            if (fVRight > 0) {
                canvas.drawText(TextUtils.ellipsize(model.department, footerValP,
                        fVRight, TextUtils.TruncateAt.END).toString(),
                        fvx, fLabelBaseY2, footerValP);
            }
        }
    }

    /**
     * 标签分散对齐：各字等距铺满卡片宽度 0.04～0.245 的区间；
     * 单字居中，放不下时省略。
     */
    public static void drawSpacedText(Canvas canvas, String text,
                                      RectF frame, float cardW, float midY,
                                      TextPaint p) {
        // An empty label draws nothing.
        if (text.length() == 0) return;
        // The block spans 4% to 24.5% of card width from the card's left edge, 20.5% in all.
        float blockLeft = frame.left + cardW * SIDE_OFFSET_RATIO;
        float blockRight = frame.left + cardW * TEXT_COLUMN_RATIO;

        Paint.FontMetrics fm = p.getFontMetrics();
        float baseline = midY - (fm.ascent + fm.descent) / 2;

        char[] chars = text.toCharArray();
        // A single char is centered, since there is no gap to divide.
        if (chars.length == 1) {
            float w = p.measureText(text);
            canvas.drawText(text, (blockLeft + blockRight - w) / 2, baseline, p);
            return;
        }

        float[] widths = new float[chars.length];
        float totalW = 0;
        for (int i = 0; i < chars.length; i++) {
            widths[i] = p.measureText(String.valueOf(chars[i]));
            totalW += widths[i];
        }
        float availW = blockRight - blockLeft;
        // Leftover width is split equally over the n - 1 gaps, so the first char starts at
        // blockLeft and the last ends at blockRight. Example: in a 102.5-wide block, four chars 22
        // wide each give gap = (102.5 - 88) / 3 ≈ 4.83.
        float gap = (availW - totalW) / (chars.length - 1);
        if (gap < 0) {
            // 放不下：省略。
            String ell = TextUtils.ellipsize(text, p, availW, TextUtils.TruncateAt.END).toString();
            // The ellipsized label is drawn left-aligned with normal spacing.
            canvas.drawText(ell, blockLeft, baseline, p);
            return;
        }

        float x = blockLeft;
        for (int i = 0; i < chars.length; i++) {
            canvas.drawText(String.valueOf(chars[i]), x, baseline, p);
            x += widths[i] + gap;
        }
    }
}
