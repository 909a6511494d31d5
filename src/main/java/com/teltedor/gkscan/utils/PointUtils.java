/*
 * Turns flat int coordinate arrays into four-corner TempPoint arrays and maps those corners into a
 * rotated frame. Each rotation branch changes the coordinates and also shifts which input corner
 * lands at each output index. The int[] rotatePoints variant divides by a scale factor while
 * rotating. The TempPoint[] variant rotates without scaling, and zoomPoint can apply a scale
 * separately. Angles other than the listed quarter turns leave coordinates unrotated.
 */
package com.teltedor.gkscan.utils;

import com.teltedor.gkscan.model.TempPoint;

/**
 * 坐标点的转换工具
 */
public class PointUtils {

    /**
     * Reads the values as (x, y) pairs, so {10,20,30,40,50,60,70,80} gives
     * (10,20),(30,40),(50,60),(70,80); elements past index 7 are ignored, and fewer than eight
     * give null.
     */
    public static TempPoint[] intArrToPointArr(int[] pointArr) {
        if (pointArr == null || pointArr.length < 8) {
            return null;
        }
        TempPoint[] points = new TempPoint[4];
        points[0] = new TempPoint(pointArr[0], pointArr[1]);
        points[1] = new TempPoint(pointArr[2], pointArr[3]);
        points[2] = new TempPoint(pointArr[4], pointArr[5]);
        points[3] = new TempPoint(pointArr[6], pointArr[7]);
        return points;
    }

    /**
     * 点对角度的计算
     */
    public static TempPoint[] rotatePoints(int rotate, float scale, int[] pointArr, float writeWidth, float writeHeight) {
        if (pointArr == null || pointArr.length < 8) {
            return null;
        }
        // Java's remainder keeps the sign, so 450 becomes 90 and -90 stays -90, which is why each
        // case lists a positive and a negative angle; any other value reaches the scaled copy
        // below.
        rotate = rotate % 360;
        switch (rotate){
            case 90:
            case -270:
                // writeHeight is subtracted before dividing, so it is in the same unscaled units
                // as pointArr. Example: writeHeight 1000, scale 2, input corner 3 at (100, 300)
                // gives output corner 0 at ((1000-300)/2, 100/2) = (350, 50); the int cast
                // truncates.
                return new TempPoint[]{
                        new TempPoint((int) ((writeHeight - pointArr[7]) / scale), (int) (pointArr[6] / scale)),
                        new TempPoint((int) ((writeHeight - pointArr[1]) / scale), (int) (pointArr[0] / scale)),
                        new TempPoint((int) ((writeHeight - pointArr[3]) / scale), (int) (pointArr[2] / scale)),
                        new TempPoint((int) ((writeHeight - pointArr[5]) / scale), (int) (pointArr[4] / scale))
                };
            case 180:
            case -180:
                // Mirrors both axes against writeWidth and writeHeight, and output index 0 takes
                // input corner 2, so opposite corners swap.
                return new TempPoint[]{
                        new TempPoint((int) ((writeWidth - pointArr[4]) / scale), (int) ((writeHeight - pointArr[5]) / scale)),
                        new TempPoint((int) ((writeWidth - pointArr[6]) / scale), (int) ((writeHeight - pointArr[7]) / scale)),
                        new TempPoint((int) ((writeWidth - pointArr[0]) / scale), (int) ((writeHeight - pointArr[1]) / scale)),
                        new TempPoint((int) ((writeWidth - pointArr[2]) / scale), (int) ((writeHeight - pointArr[3]) / scale))
                };
            case 270:
            case -90:
                return new TempPoint[]{
                        new TempPoint((int) (pointArr[3] / scale), (int) ((writeWidth - pointArr[2]) / scale)),
                        new TempPoint((int) (pointArr[5] / scale), (int) ((writeWidth - pointArr[4]) / scale)),
                        new TempPoint((int) (pointArr[7] / scale), (int) ((writeWidth - pointArr[6]) / scale)),
                        new TempPoint((int) (pointArr[1] / scale), (int) ((writeWidth - pointArr[0]) / scale))
                };
        }
        // No rotation: each coordinate is only divided by scale and truncated, e.g. scale 0.5
        // turns (10, 20) into (20, 40).
        return new TempPoint[]{
                new TempPoint((int) (pointArr[0] / scale), (int) (pointArr[1] / scale)),
                new TempPoint((int) (pointArr[2] / scale), (int) (pointArr[3] / scale)),
                new TempPoint((int) (pointArr[4] / scale), (int) (pointArr[5] / scale)),
                new TempPoint((int) (pointArr[6] / scale), (int) (pointArr[7] / scale))
        };
    }

    /**
     * 点对角度的计算
     */
    public static TempPoint[] rotatePoints(TempPoint[] points, int rotate, float oWidth, float oHeight) {
        if (points == null || points.length < 4) {
            return null;
        }
        rotate = rotate % 360;
        TempPoint[] pointNews = new TempPoint[4];
        switch (rotate){
            case 90:
            case -270:
                // 新点 = (h - p.y, p.x)，从原第3个点开始
                pointNews[0] = new TempPoint();
                // oHeight and oWidth are the size of the frame the points currently lie in.
                // Example: oHeight 800 and points[3] at (50, 200) give new corner 0 at (600, 50).
                pointNews[0].x = (int) (oHeight - points[3].y);
                pointNews[0].y = points[3].x;

                pointNews[1] = new TempPoint();
                pointNews[1].x = (int) (oHeight - points[0].y);
                pointNews[1].y = points[0].x;

                pointNews[2] = new TempPoint();
                pointNews[2].x = (int) (oHeight - points[1].y);
                pointNews[2].y = points[1].x;

                pointNews[3] = new TempPoint();
                pointNews[3].x = (int) (oHeight - points[2].y);
                pointNews[3].y = points[2].x;
                return pointNews;
            case 180:
            case -180:
                // 新点 = (w - p.x, h - p.y)，从原第2个点开始
                pointNews[0] = new TempPoint();
                pointNews[0].x = (int) (oWidth - points[2].x);
                pointNews[0].y = (int) (oHeight - points[2].y);

                pointNews[1] = new TempPoint();
                pointNews[1].x = (int) (oWidth - points[3].x);
                pointNews[1].y = (int) (oHeight - points[3].y);

                pointNews[2] = new TempPoint();
                pointNews[2].x = (int) (oWidth - points[0].x);
                pointNews[2].y = (int) (oHeight - points[0].y);

                pointNews[3] = new TempPoint();
                pointNews[3].x = (int) (oWidth - points[1].x);
                pointNews[3].y = (int) (oHeight - points[1].y);
                return pointNews;
            case 270:
            case -90:
                // 新点 = (p.y, w - p.x)，从原第1个点开始
                pointNews[0] = new TempPoint();
                pointNews[0].x = points[1].y;
                pointNews[0].y = (int) (oWidth - points[1].x);

                pointNews[1] = new TempPoint();
                pointNews[1].x = points[2].y;
                pointNews[1].y = (int) (oWidth - points[2].x);

                pointNews[2] = new TempPoint();
                pointNews[2].x = points[3].y;
                pointNews[2].y = (int) (oWidth - points[3].x);

                pointNews[3] = new TempPoint();
                pointNews[3].x = points[0].y;
                pointNews[3].y = (int) (oWidth - points[0].x);
                return pointNews;
        }
        // For 0 or an unlisted angle the input array itself is returned, not a new one, so later
        // changes to the result also change the caller's points.
        return points;
    }

    public static TempPoint[] zoomPoint(TempPoint[] points, float scale) {
        // points must not be null, since its length is read without a check; each element goes
        // through the TempPoint copy constructor before zoom, so the input points themselves are
        // not zoomed.
        TempPoint[] tempPoint = new TempPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            tempPoint[i] = new TempPoint(points[i]).zoom(scale);
        }
        return tempPoint;
    }

    public static String pointToString(TempPoint[] points) {
        if (points == null) return "";
        // Reads indexes 0 to 3, so a non-null array needs at least four non-null points; any extra
        // points are not printed.
        return "0:" + points[0].toString() + "  1:" + points[1].toString() + "  2:" + points[2].toString() + "  3:" + points[3].toString();
    }
}
