/*
 * Describes a paper size by name and width and height in centimetres, with flags for selection and
 * whether it may be deleted. urx and ury convert the size into points by scaling against A4, where
 * 21 cm maps to 595 and 29.7 cm to 842. Equality and hashing use width and height only, so
 * same-sized entries with different names compare equal. Static factories return fresh, unselected
 * and undeletable instances of standard sizes.
 */
package com.teltedor.gkscan.model.entity;

import java.io.Serializable;

/**
 * PDF 页面尺寸的 Bean 类
 */
@SuppressWarnings("all")
public class PdfSizeEntity implements Serializable
{
    private static final long serialVersionUID = 7012231819721980510L;

    /**
     * Leaves urx and ury at -1, so getUrx and getUry derive them from whatever width and height
     * are set later.
     */
    public PdfSizeEntity(){}

    public PdfSizeEntity(String pdfName, float width, float height, boolean isSelect, boolean canDel)
    {
        this.pdfName = pdfName;
        this.width = width;
        this.height = height;
        this.isSelect = isSelect;
        this.canDel = canDel;
        // Example for A5: 14.8 / 21 × 595 ≈ 419.3 and 21 / 29.7 × 842 ≈ 595.4.
        urx = width/21f*595f;
        ury = height/29.7f*842f;
    }

    // PDF 尺寸的名称标识
    private String pdfName;

    // 单位 : cm
    private float width, height;
    // 用来驱动 PDF 生成参数中的比例参数
    private float urx = -1f, ury = -1f;
    private boolean isSelect = false;
    private boolean canDel = false;

    @Override
    public String toString()
    {
        return "PdfSizeEntity{" +
                "pdfName='" + pdfName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", isSelect=" + isSelect +
                ", canDel=" + canDel +
                ", urx=" + urx +
                ", ury=" + ury +
                '}';
    }

    /**
     * Name, flags and urx/ury are ignored; since float == is used, a NaN width or height never
     * equals anything, including itself.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof PdfSizeEntity)
        {
            PdfSizeEntity bean = (PdfSizeEntity) obj;
            if (bean.getHeight() == getHeight() && bean.getWidth() == getWidth())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Adding 0.0f folds -0.0f into 0.0f, matching the == comparison in equals.
        return 31 * Float.floatToIntBits(getWidth() + 0.0f) + Float.floatToIntBits(getHeight() + 0.0f);
    }

    /**
     * Recomputes whenever the stored value is zero or negative, e.g. after setUrx(0) or the no-arg
     * constructor; with width 21 this yields 595.
     */
    public float getUrx()
    {
        if (urx <= 0)
        {
            urx = width / 21f * 595f;
        }
        return urx;
    }

    public void setUrx(float urx)
    {
        this.urx = urx;
    }

    /**
     * Same rule as getUrx against the 29.7 cm A4 height; a height of 0 keeps returning 0 and
     * recomputes on each call.
     */
    public float getUry()
    {
        if (ury <= 0)
        {
            ury = height / 29.7f * 842f;
        }
        return ury;
    }

    public void setUry(float ury)
    {
        this.ury = ury;
    }

    public String getPdfName()
    {
        return pdfName;
    }

    public void setPdfName(String pdfName)
    {
        this.pdfName = pdfName;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public boolean isSelect()
    {
        return isSelect;
    }

    public void setSelect(boolean select)
    {
        isSelect = select;
    }

    public boolean isCanDel()
    {
        return canDel;
    }

    public void setCanDel(boolean canDel)
    {
        this.canDel = canDel;
    }

    /**
     * Gives urx 29.7 / 21 × 595 = 841.5 and ury 42 / 29.7 × 842 ≈ 1190.7.
     */
    public static PdfSizeEntity getA3()
    {
        return new PdfSizeEntity("A3", 29.7f, 42f, false, false);
    }

    public static PdfSizeEntity getA4()
    {
        // Matches the scaling base, so urx and ury come out at 595 and 842 up to float rounding.
        return new PdfSizeEntity("A4", 21f, 29.7f, false, false);
    }

    public static PdfSizeEntity getA5()
    {
        return new PdfSizeEntity("A5", 14.8f, 21f, false, false);
    }

    public static PdfSizeEntity getB4()
    {
        return new PdfSizeEntity("B4", 25f, 35.3f, false, false);
    }

    public static PdfSizeEntity getB5()
    {
        return new PdfSizeEntity("B5", 17.6f, 25f, false, false);
    }

    public static PdfSizeEntity getLetter()
    {
        // 8.5inch => 21.6cm
        // 11inch => 27.9cm
        return new PdfSizeEntity("Letter", 21.6f, 27.9f, false, false);
    }

    public static PdfSizeEntity getTabloid()
    {
        // 11inch => 27.9cm
        // 17inch => 43.2cm
        return new PdfSizeEntity("Tabloid", 27.9f, 43.2f, false, false);
    }

    public static PdfSizeEntity getLegal()
    {
        // 8.5inch => 21.6cm
        // 14inch => 35.6cm
        return new PdfSizeEntity("Legal", 21.6f, 35.6f, false, false);
    }

    public static PdfSizeEntity getExecutive()
    {
        // 7.25inch => 18.4cm
        // 10.5inch => 26.7cm
        return new PdfSizeEntity("Executive", 18.4f, 26.7f, false, false);
    }

    public static PdfSizeEntity getPostcard()
    {
        // 3.9inch => 10cm
        // 5.8inch => 14.7cm
        return new PdfSizeEntity("Postcard", 10f, 14.7f, false, false);
    }

}
