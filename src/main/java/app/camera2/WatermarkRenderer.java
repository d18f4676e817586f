/*
 * Draws a photo watermark card in the lower left of a canvas: an accent header with an optional
 * badge and a title, a body of label and value rows, and an optional footer naming the department.
 * render passes the whole canvas to drawWatermark, which builds rows from the model, sizes the
 * card with layoutLines (which wraps values through wrapText), places it against a centred 16:9
 * region, then paints header, body, rows and footer in that order. drawSpacedText and drawFooter
 * use the same column offsets as the rows. The badge bitmap is loaded lazily into static fields
 * and needs appContext and packageName set before the first logo draw.
 */
package app.camera2;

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

import app.callbacks.FutureType;
import check.Requirements;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拍摄时左下角水印渲染器：标题栏 + 信息表（自适应宽度、等间距标签）+ 可选的拍摄单位落款栏。
 */
public final class WatermarkRenderer {

    public static final WatermarkRenderer INSTANCE = new WatermarkRenderer();

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static volatile boolean released = false;
    public static volatile Context appContext;
    public static int requestId = 0;

    // ==================== 版式常量（比例） ====================
    private static final float CARD_WIDTH_PERCENT = 0.322f;
    /**
     * CARD_WIDTH and CARD_MARGIN are fractions of the layout region's width and MAX_HEIGHT of its
     * height; HEADER, ROW, FOOTER, RADIUS and BADGE_RIGHT_GAP are fractions of the card width.
     */
    private static final float CARD_MARGIN_PERCENT = 0.017f;
    private static final float HEADER_HEIGHT_PERCENT = 0.232f;
    private static final float ROW_HEIGHT_PERCENT = 0.0765f;
    private static final float FOOTER_HEIGHT_PERCENT = 0.076f;
    private static final float RADIUS_PERCENT = 0.026f;
    private static final float BADGE_RIGHT_GAP_PERCENT = 0.02f;
    private static final float MAX_HEIGHT_PERCENT = 0.62f;
    /**
     * Width, as a fraction of card width, that value text may wrap into; it equals the span
     * drawFooter gives the department, from 29.6% to 1.8% short of the right edge.
     */
    private static final float VALUE_WIDTH_PERCENT = 0.686f;

    /**
     * ACCENT fills header and footer, TRANSLUCENT_WHITE the body, TEXT_DARK the row text and
     * TEXT_WHITE the title; the two footer whites differ only in alpha.
     */
    public static final int ACCENT = Color.argb(212, 58, 122, 214);
    public static final int TRANSLUCENT_WHITE = Color.argb(158, 255, 255, 255);
    public static final int TEXT_DARK = Color.argb(236, 24, 24, 24);
    public static final int TEXT_WHITE = Color.argb(236, 255, 255, 255);
    public static final int COLOR_BRIGHT_WHITE = Color.argb(250, 255, 255, 255);
    public static final int COLOR_DIM_WHITE = Color.argb(218, 255, 255, 255);

    /**
     * Row divider colour, black at alpha 26 of 255.
     */
    public static final int LINE_COLOR = Color.argb(26, 0, 0, 0);

    /** 消防救援队徽标图片缓存。 */
    public static volatile boolean badgeLoaded = false;
    /**
     * fireBadge is written before badgeLoaded and both are volatile, so a reader that sees the
     * flag true also sees the bitmap, or the null a failed load left.
     */
    public static volatile Bitmap fireBadge = null;

    /**
     * release recycles and clears this field; the badge drawing reads fireBadge instead.
     */
    public static Bitmap badgeBitmap = null;
    public static String cachedText;
    public static volatile String packageName = "";

    /**
     * 在整幅画布上绘制水印；宽或高无效时不绘制。
     */
    public final synchronized void render(Canvas canvas, int width, int height, WatermarkModel model) {
        // Synchronized on the singleton, the same monitor that guards the badge load and release.
        if (width <= 0 || height <= 0) return;
        // The full canvas is the bounds, and with aspect mode on it is also the source of the
        // centred 16:9 layout region.
        drawWatermark(canvas, model, new RectF(0, 0, width, height), true);
    }

    public final synchronized void release(int id) {
        // Only a call whose id equals the current requestId has any effect.
        if (id != requestId) return;
        released = true;
        // Only badgeBitmap is recycled; fireBadge and badgeLoaded keep their cached values.
        if (badgeBitmap != null) { badgeBitmap.recycle(); badgeBitmap = null; }
        cachedText = null;
    }

    /** 把一组 {@link TextRow} 排版为信息表行：先按宽度断行，超出行数上限时省略截断。 */
    public static CardMetrics layoutLines(ArrayList<TextRow> lines, WatermarkModel model, float targetCardWidth) {
        // Every height is proportional to the card width: a 400 px card gives header 92.8, row
        // 30.6, text 17.7 and value column 274.4. The width is floored at 1 so a zero or negative
        // target still yields a positive layout.
        float cardWidth = Math.max(1f, targetCardWidth);
        float headerHeight = cardWidth * HEADER_HEIGHT_PERCENT;
        float rowHeight = cardWidth * ROW_HEIGHT_PERCENT;
        float textSize = rowHeight * 0.58f;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_DARK);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);

        float valueAvailableWidth = cardWidth * VALUE_WIDTH_PERCENT;

        ArrayList<RowLayout> rows = new ArrayList<>(lines.size());
        for (TextRow line : lines) {
            // Empty values skip measuring and still take one line; others wrap to at most the
            // row's maxLines, and the row is lines × rowHeight tall.
            List<String> wrapped = line.value.length() == 0 ? CollectionsKt.listOf("") : wrapText(line.value, line.maxLines, textPaint, valueAvailableWidth);
            // wrapText returns null only for a negative maxLines, and the whole layout is then
            // null.
            if (wrapped == null) return null;
            rows.add(new RowLayout(line, wrapped, wrapped.size() * rowHeight));
        }

        double bodySum = 0.0;
        for (RowLayout row : rows) {
            bodySum += row.height;
        }
        float bodyHeight = (float) bodySum;
        // The footer band exists only when the department is not blank.
        float footerHeight = StringsKt.isBlank(model.department) ? 0f : cardWidth * FOOTER_HEIGHT_PERCENT;
        float cardHeight = headerHeight + bodyHeight + footerHeight;

        return new CardMetrics(cardWidth, headerHeight, rowHeight, bodyHeight, footerHeight, cardHeight, rows);
    }

    public final void drawWatermark(Canvas canvas, WatermarkModel model, RectF bounds, boolean isAspectRatioMode) {
        if (bounds.width() <= 0f || bounds.height() <= 0f) return;

        ArrayList<TextRow> lines = new ArrayList<>();

        String address = model.address;
        Double longitude = model.longitude;
        Double latitude = model.latitude;
        String weatherText = model.weather;

        // Date, time and weekday use the model timestamp in the default time zone; DAY_OF_WEEK
        // runs from 1 for Sunday to 7, hence the index dow - 1.
        if (model.showTime) {
            String dateStr = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date(model.timestampMs));
            String timeStr = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(model.timestampMs));
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(model.timestampMs);
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            lines.add(new TextRow("拍摄时间", dateStr + " " + WatermarkModel.WEEKDAY_NAMES[dow - 1] + " " + timeStr, 1));
        }

        // Rows are added in a fixed order, time, weather, place, longitude, latitude, actor, which
        // is also the drawing order from top to bottom; weather and place may wrap to two lines,
        // the rest to one.
        if (model.showWeather && !StringsKt.isBlank(weatherText)) {
            lines.add(new TextRow("天气", weatherText, 2));
        }
        if (model.showLocation && !StringsKt.isBlank(address)) {
            lines.add(new TextRow("地点", address, 2));
        }
        if (model.showCoordinates && latitude != null && longitude != null) {
            String longDir = longitude >= 0 ? "东经" : "西经";
            double absLong = Math.abs(longitude);
            // Degrees and minutes are truncated, not rounded, and seconds are dropped: 116.75
            // gives 116°45′, and -0.5 gives 西经 0°30′.
            String longDms = (int) absLong + "°" + (int) ((absLong - (int) absLong) * 60) + "′";
            lines.add(new TextRow("经度", longDir + " " + longDms, 1));

            String latDir = latitude >= 0 ? "北纬" : "南纬";
            double absLat = Math.abs(latitude);
            String latDms = (int) absLat + "°" + (int) ((absLat - (int) absLat) * 60) + "′";
            lines.add(new TextRow("纬度", latDir + " " + latDms, 1));
        }
        if (!StringsKt.isBlank(model.actorName)) {
            lines.add(new TextRow("拍摄人", model.actorName, 1));
        }

        // With no rows, no title and no department nothing is drawn, not even the header.
        if (lines.isEmpty() && StringsKt.isBlank(model.unitTitle) && StringsKt.isBlank(model.department)) {
            return;
        }

        // 按 16:9 取画面中央区域作为排版基准
        RectF cardRect = bounds;
        // A 4000×3000 canvas is narrower than 16:9, so the region keeps the full width and is 2250
        // tall, from y 375 to 2625; a wider canvas keeps the full height and is cut to 16:9 width
        // instead.
        if (isAspectRatioMode) {
            final float ratio16x9 = 1.7777778f;
            if (bounds.width() / bounds.height() > ratio16x9) {
                float targetWidth = bounds.height() * ratio16x9;
                float cx = bounds.centerX();
                cardRect = new RectF(cx - targetWidth / 2f, bounds.top, cx + targetWidth / 2f, bounds.bottom);
            } else {
                float targetHeight = bounds.width() / ratio16x9;
                float cy = bounds.centerY();
                cardRect = new RectF(bounds.left, cy - targetHeight / 2f, bounds.right, cy + targetHeight / 2f);
            }
        }

        // The card starts at 32.2% of the region width, 1288 px for the region in the example
        // above.
        CardMetrics metrics = layoutLines(lines, model, cardRect.width() * CARD_WIDTH_PERCENT);
        float maxCardHeight = cardRect.height() * MAX_HEIGHT_PERCENT;
        // Heights scale with width, so shrinking the width by maxCardHeight / cardHeight brings
        // the card near the 62% cap: 1600 against a 1395 cap gives 1288 × 0.872 ≈ 1123. The layout
        // is redone once only.
        if (metrics.cardHeight > maxCardHeight && metrics.cardHeight > 0f) {
            float targetWidth = cardRect.width() * CARD_WIDTH_PERCENT;
            metrics = layoutLines(lines, model, targetWidth * (maxCardHeight / metrics.cardHeight));
        }

        float cardWidth = metrics.cardWidth;
        float cardHeight = metrics.cardHeight;
        float margin = cardRect.width() * CARD_MARGIN_PERCENT;
        // The card sits at the region's bottom left, inset by 1.7% of the region width; its left
        // edge is kept inside the canvas bounds, and its bottom follows the region, ending at 2625
        // - 68 = 2557 in the example.
        float cardLeft = Math.max(cardRect.left + margin, bounds.left);
        float cardTop = cardRect.bottom - margin - cardHeight;
        RectF card = new RectF(cardLeft, cardTop, cardLeft + cardWidth, cardTop + cardHeight);

        float radius = cardWidth * RADIUS_PERCENT;
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(52, 0, 0, 0));
        // The shadow is drawn first, offset right and down, so the header, body and footer fills
        // cover it and only its right and bottom edges show beside the card.
        canvas.drawRoundRect(new RectF(card.left + cardWidth * 0.004f, card.top + cardWidth * 0.006f, card.right + cardWidth * 0.004f, card.bottom + cardWidth * 0.006f), radius, radius, shadowPaint);

        float headerHeight = metrics.headerHeight;
        Path headerPath = new Path();
        // The radii array pairs x and y for top-left, top-right, bottom-right and bottom-left, so
        // only the top corners are rounded; clipping to the path and filling the rect gives the
        // rounded accent band.
        headerPath.addRoundRect(new RectF(card.left, card.top, card.right, card.top + headerHeight),
                new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(headerPath);
        Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(ACCENT);
        canvas.drawRect(card.left, card.top, card.right, card.top + headerHeight, headerPaint);
        canvas.restore();

        // The badge is 70% of the header height, inset 10% from the card's left and centred
        // vertically in the header.
        float badgeSize = headerHeight * 0.7f;
        float badgeMargin = headerHeight * 0.1f;
        float badgeLeft = card.left + badgeMargin;
        float badgeTop = card.top + (headerHeight - badgeSize) / 2f;
        if (model.showLogo) {
            RectF badgeRect = new RectF(badgeLeft, badgeTop, badgeLeft + badgeSize, badgeTop + badgeSize);
            Bitmap currentFireBadge;
            // Double-checked load: the volatile flag is read without the lock, and the lock on the
            // singleton lets only one thread decode the resource.
            if (badgeLoaded) {
                currentFireBadge = fireBadge;
            } else {
                synchronized (WatermarkRenderer.this) {
                    if (!badgeLoaded) {
                        Bitmap loaded = null;
                        try {
                            Context context = appContext;
                            if (context != null) {
                                Resources resources = context.getResources();
                                if (resources != null) {
                                    // Any throw, a missing resource or a missing context leaves
                                    // loaded null. That result is still marked loaded, and this path
                                    // does not retry.
                                    loaded = BitmapFactory.decodeResource(resources, resources.getIdentifier("fire_rescue_badge", "drawable", packageName));
                                }
                            }
                        } catch (Throwable ignored) {}
                        fireBadge = loaded;
                        badgeLoaded = true;
                    }
                }
                currentFireBadge = fireBadge;
            }

            // Without a bitmap, a red rounded square with a white stroked shield outline, drawn
            // from fractions of the badge size, stands in.
            if (currentFireBadge == null) {
                Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                redPaint.setColor(COLOR_BADGE_RED);
                canvas.drawRoundRect(badgeRect, badgeRect.width() * 0.14f, badgeRect.width() * 0.14f, redPaint);
                Path shieldPath = new Path();
                float cx = badgeRect.centerX();
                float topY = badgeRect.top + badgeRect.height() * 0.18f;
                shieldPath.moveTo(cx, topY);
                shieldPath.lineTo(cx + badgeRect.width() * 0.28f, topY + badgeRect.height() * 0.10f);
                shieldPath.lineTo(cx + badgeRect.width() * 0.26f, topY + badgeRect.height() * 0.42f);
                shieldPath.quadTo(cx + badgeRect.width() * 0.24f, topY + badgeRect.height() * 0.66f, cx, topY + badgeRect.height() * 0.76f);
                shieldPath.quadTo(cx - badgeRect.width() * 0.24f, topY + badgeRect.height() * 0.66f, cx - badgeRect.width() * 0.26f, topY + badgeRect.height() * 0.42f);
                shieldPath.lineTo(cx - badgeRect.width() * 0.28f, topY + badgeRect.height() * 0.10f);
                shieldPath.close();
                Paint shieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shieldPaint.setColor(Color.WHITE);
                shieldPaint.setStyle(Paint.Style.STROKE);
                shieldPaint.setStrokeWidth(badgeRect.width() * 0.045f);
                canvas.drawPath(shieldPath, shieldPaint);
            } else {
                Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                ringPaint.setColor(Color.WHITE);
                float ringPad = badgeRect.width() * 0.05f;
                // A white rounded rect 5% larger on each side backs the image.
                canvas.drawRoundRect(new RectF(badgeRect.left - ringPad, badgeRect.top - ringPad, badgeRect.right + ringPad, badgeRect.bottom + ringPad),
                        badgeRect.width() * 0.08f, badgeRect.width() * 0.08f, ringPaint);

                // The image is scaled to the badge height, keeps its aspect ratio and is centred
                // horizontally, so a wide image extends past the square.
                float targetHeight = badgeRect.height();
                float aspect = (float) currentFireBadge.getWidth() / (float) currentFireBadge.getHeight();
                float targetWidth = targetHeight * aspect;
                float imgLeft = badgeRect.centerX() - targetWidth / 2f;
                Rect src = new Rect(0, 0, currentFireBadge.getWidth(), currentFireBadge.getHeight());
                RectF dst = new RectF(imgLeft, badgeRect.top, imgLeft + targetWidth, badgeRect.top + targetHeight);
                Paint imgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(currentFireBadge, src, dst, imgPaint);
            }
        }

        // With a logo the title starts after the badge plus a 2% gap, otherwise 4% in from the
        // card's left; it stops 2.5% short of the right edge.
        float titleStartX = model.showLogo ? badgeLeft + badgeSize * 1.10f + cardWidth * BADGE_RIGHT_GAP_PERCENT : card.left + cardWidth * 0.04f;
        float titleRightLimit = card.right - cardWidth * 0.025f;
        float titleAvailableWidth = Math.max(0f, titleRightLimit - titleStartX);

        if (!(titleAvailableWidth <= 0f)) {
            TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setColor(TEXT_WHITE);
            // Text size is 4.6% of the card width, capped at 34% of the header height.
            titlePaint.setTextSize(Math.min(cardWidth * 0.046f, headerHeight * 0.34f));
            titlePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            String displayTitle = StringsKt.isBlank(model.unitTitle) ? "现场影像" : model.unitTitle;

            float textWidth = titlePaint.measureText(displayTitle);
            String mutableTitle = textWidth > titleAvailableWidth
                    ? TextUtils.ellipsize(displayTitle, titlePaint, titleAvailableWidth, TextUtils.TruncateAt.END).toString()
                    : displayTitle;

            float measuredLen = textWidth;
            if (mutableTitle != displayTitle) measuredLen = titlePaint.measureText(mutableTitle);
            // A title that fits is centred in the free space; an ellipsized one starts at
            // titleStartX.
            float xStart = textWidth > titleAvailableWidth ? titleStartX : titleStartX + (titleAvailableWidth - measuredLen) / 2f;
            float yCenter = card.top + headerHeight / 2f;
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // to centre the glyphs: ascent -20 and descent 5 put it 7.5 below the header centre.
            float centerY = yCenter - (titlePaint.descent() + titlePaint.ascent()) / 2f;
            canvas.drawText(mutableTitle, xStart, centerY, titlePaint);
        }

        float bodyStartY = card.top + metrics.headerHeight;
        float footerEndY = card.bottom;
        float footerStartY = footerEndY - metrics.footerHeight;
        // footerStartY equals the body's bottom, so the body fill runs only when bodyHeight is
        // positive; its bottom corners are rounded only when no footer covers them.
        if (!(footerStartY <= bodyStartY)) {
            float footerPathRadius = metrics.footerHeight > 0f ? 0f : radius;
            Path footerPath = new Path();
            footerPath.addRoundRect(new RectF(card.left, bodyStartY, card.right, footerStartY),
                    new float[]{0f, 0f, 0f, 0f, footerPathRadius, footerPathRadius, footerPathRadius, footerPathRadius}, Path.Direction.CW);
            Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            footerPaint.setColor(TRANSLUCENT_WHITE);
            canvas.drawPath(footerPath, footerPaint);
        }

        List<RowLayout> rows = metrics.rows;
        float rowHeight = metrics.rowHeight;
        if (!rows.isEmpty()) {
            float cardW = metrics.cardWidth;

            TextPaint tpBold = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tpBold.setColor(TEXT_DARK);
            tpBold.setTextSize(rowHeight * 0.58f);
            tpBold.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            TextPaint tpNormal = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tpNormal.setColor(TEXT_DARK);
            tpNormal.setTextSize(rowHeight * 0.58f);
            tpNormal.setTypeface(Typeface.DEFAULT);

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(LINE_COLOR);
            float lineWidth = cardW * 0.0022f;
            // The divider stroke is 0.22% of the card width but never thinner than 1 px.
            linePaint.setStrokeWidth(lineWidth < 1f ? 1f : lineWidth);

            float cursorY = card.top + metrics.headerHeight;
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                RowLayout row = rows.get(rowIndex);
                float rowH = row.height;
                List<String> valueLines = row.lines;
                String label = row.row.label;
                float centerY = cursorY + rowH / 2f;

                // Columns are fractions of the card width: label from 4% to 24.5%, colon at 26.2%,
                // values at 29.6%; drawFooter uses the same offsets so the footer lines up with
                // the rows.
                drawSpacedText(canvas, label, card, cardW, centerY, tpBold);

                float rowLabelCenterY = centerY - (tpBold.descent() + tpBold.ascent()) / 2f;
                canvas.drawText("：", card.left + cardW * 0.262f, rowLabelCenterY, tpBold);

                // Value lines are spaced 1.2 × text size and the block is centred on the row: with
                // text 17.75 and two lines, the baselines fall 3.55 above and 17.75 below the row
                // centre.
                float lineHeight = tpNormal.getTextSize() * 1.2f;
                float textTopY = centerY - lineHeight * valueLines.size() / 2f;
                float linesCenterY = textTopY + tpNormal.getTextSize();
                float valueLeft = card.left + cardW * 0.296f;
                for (String wrappedLine : valueLines) {
                    canvas.drawText(wrappedLine, valueLeft, linesCenterY, tpNormal);
                    linesCenterY += lineHeight;
                }
                cursorY += rowH;
                // Dividers go between rows only, inset 1.8% from each side, never below the last
                // row.
                if (rowIndex < rows.size() - 1) {
                    canvas.drawLine(card.left + cardW * 0.018f, cursorY, card.right - cardW * 0.018f, cursorY, linePaint);
                }
            }
        }

        // The footer is painted last, over the card's bottom band.
        if (metrics.footerHeight > 0f) {
            drawFooter(canvas, model, metrics, card);
        }
    }

    /** 落款栏：强调色底 +「拍摄单位」标签 + 单位名称（过长时省略）。 */
    private static void drawFooter(Canvas canvas, WatermarkModel model, CardMetrics metrics, RectF card) {
        // Painting needs a positive footer height; with none it returns at once.
        float footerHeight = metrics.footerHeight;
        float cardW = metrics.cardWidth;
        if (footerHeight <= 0f) return;

        // footerTop equals card.bottom - footerHeight, so the accent band fills exactly the
        // footer, with bottom corners rounded like the card.
        float footerTop = card.top + metrics.headerHeight + metrics.bodyHeight;
        float footerRadius = cardW * RADIUS_PERCENT;
        Path footerPath = new Path();
        footerPath.addRoundRect(new RectF(card.left, footerTop, card.right, card.bottom),
                new float[]{0f, 0f, 0f, 0f, footerRadius, footerRadius, footerRadius, footerRadius}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(footerPath);
        Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setColor(ACCENT);
        canvas.drawRect(card.left, footerTop, card.right, card.bottom, footerPaint);
        canvas.restore();

        // Footer text uses the row text size unless 70% of the footer is smaller: a 400 px card
        // gives min(21.3, 17.7) = 17.7.
        float textSize = Math.min(footerHeight * 0.7f, metrics.rowHeight * 0.58f);
        TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(COLOR_BRIGHT_WHITE);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(COLOR_DIM_WHITE);
        valuePaint.setTextSize(textSize);
        valuePaint.setTypeface(Typeface.DEFAULT);

        float centerY = footerTop + footerHeight / 2f;
        drawSpacedText(canvas, "拍摄单位", card, cardW, centerY, labelPaint);
        float baseLine = centerY - (labelPaint.descent() + labelPaint.ascent()) / 2f;
        canvas.drawText("：", card.left + cardW * 0.262f, baseLine, labelPaint);
        float valueLeft = card.left + cardW * 0.296f;
        // Value width runs from 29.6% to 1.8% short of the right edge, 274.4 on a 400 px card, and
        // the department is ellipsized to fit it.
        float valueWidth = card.right - valueLeft - cardW * 0.018f;
        if (!(valueWidth <= 0f)) {
            canvas.drawText(TextUtils.ellipsize(model.department, valuePaint, valueWidth, TextUtils.TruncateAt.END).toString(),
                    valueLeft, baseLine, valuePaint);
        }
    }

    /**
     * Fill of the drawn badge used when no badge bitmap is available.
     */
    public static final int COLOR_BADGE_RED = Color.rgb(200, 16, 46);

    /**
     * Greedy per-character wrapping: each char is measured alone and starts a new line when it
     * would push the line past maxWidth, except on an empty line, so a char wider than maxWidth
     * still gets a line of its own. If each char measures 17.7 and maxWidth is 274.4, 15 fit per
     * line.
     */
    private static List<String> wrapText(String text, int maxLines, TextPaint paint, float maxWidth) {
        List<String> result = new ArrayList<>();
        StringBuilder currentLine = new StringBuilder();
        float currentWidth = 0f;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            float charWidth = paint.measureText(String.valueOf(c));
            if (currentWidth + charWidth > maxWidth && currentLine.length() > 0) {
                result.add(currentLine.toString());
                // Reaching maxLines here means the text overflows: the current char is appended to
                // the last line, which is then ellipsized to the width, and the rest is dropped.
                if (result.size() == maxLines) {
                    String lastLine = CollectionsKt.last(result);
                    result.set(result.size() - 1, TextUtils.ellipsize(lastLine + c, paint, maxWidth, TextUtils.TruncateAt.END).toString());
                    return result;
                }
                currentLine = new StringBuilder();
                currentWidth = 0f;
            }
            currentLine.append(c);
            currentWidth += charWidth;
        }
        if (currentLine.length() > 0) result.add(currentLine.toString());
        // Only empty text reaches this, and it still yields one empty line.
        if (result.isEmpty()) return CollectionsKt.listOf("");
        // 只保留前 maxLines 行
        if (maxLines < 0) {
            Requirements.fail(FutureType.concat("Requested element count ", " is less than zero.", maxLines));
            return null;
        }
        if (maxLines == 0) {
            return CollectionsKt.emptyList();
        } else if (maxLines >= result.size()) {
            return CollectionsKt.toList(result);
        } else if (maxLines != 1) {
            ArrayList<String> taken = new ArrayList<>(maxLines);
            int count = 0;
            for (String line : result) {
                taken.add(line);
                if (++count == maxLines) {
                    break;
                }
            }
            return CollectionsKt.toList(taken);
        } else {
            return CollectionsKt.listOf(CollectionsKt.first(result));
        }
    }

    /**
     * Spreads a label across the column from 4% to 24.5% of card width, first char at the left
     * edge and last ending at the right: on a 400 px card the span is 82, so four chars of 17.7
     * get gaps of (82 - 70.8) / 3 ≈ 3.7. A single char is centred instead, and a label wider than
     * the span is ellipsized and drawn from the left.
     */
    public static void drawSpacedText(
            Canvas canvas,
            String text,
            RectF cardRect,
            float cardWidth,
            float y,
            TextPaint paint
    ) {
        if (text.length() == 0) return;
        float spaceLeft = cardRect.left + cardWidth * 0.040f;
        float spaceRight = cardRect.left + cardWidth * 0.245f;
        float spaceWidth = spaceRight - spaceLeft;
        float fontHeight = paint.descent() + paint.ascent();
        float baseLine = y - fontHeight / 2f;
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            float textWidth = paint.measureText(text);
            float startX = spaceLeft + (spaceWidth - textWidth) / 2f;
            canvas.drawText(text, startX, baseLine, paint);
            return;
        }
        float[] charWidths = new float[chars.length];
        float totalCharsWidth = 0f;
        for (int i = 0; i < chars.length; i++) {
            charWidths[i] = paint.measureText(String.valueOf(chars[i]));
            totalCharsWidth += charWidths[i];
        }
        // Spreading the leftover width over chars.length - 1 gaps puts the last char flush with
        // the right edge; a negative gap means the label is wider than the span.
        float gap = (spaceWidth - totalCharsWidth) / (chars.length - 1);
        if (gap < 0f) {
            String ellipsized = TextUtils.ellipsize(text, paint, spaceWidth, TextUtils.TruncateAt.END).toString();
            canvas.drawText(ellipsized, spaceLeft, baseLine, paint);
            return;
        }
        float currentX = spaceLeft;
        for (int i = 0; i < chars.length; i++) {
            canvas.drawText(String.valueOf(chars[i]), currentX, baseLine, paint);
            currentX += charWidths[i] + gap;
        }
    }
}
