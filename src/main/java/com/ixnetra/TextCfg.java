/*
 * Holds the drawing settings for one item as package-private fields, which the constructor fills
 * in its parameter order and code in the same package reads directly. clone returns a copy whose
 * fields can then be changed without touching the original.
 */
package com.ixnetra;

/**
 * How one item is drawn: its text style, its position on the page and, for an image, its size.
 */
class TextCfg implements Cloneable {
    public TextCfg(int textSize, int maxWidth,
                   String style, String color, String align,
                   int posX, int posY, int offsetY,
                   int spacing, String split, int line_spacing,
                   int imgWidth, int imgHeight) {
        this.textSize = textSize;
        this.maxWidth = maxWidth;
        this.style = style;
        this.color = color;
        this.align = align;
        this.posX = posX;
        this.posY = posY;
        this.offsetY = offsetY;
        this.spacing = spacing;
        this.split = split;
        this.line_spacing = line_spacing;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }
    int textSize;
    int maxWidth;
    String style;
    String color;
    String align;
    int posX;
    int posY;
    int offsetY;
    int spacing;
    String split;
    int line_spacing;
    int imgWidth;
    int imgHeight;

    /**
     * Object.clone copies each field as it stands; all fields are ints or Strings, and Strings
     * cannot be changed in place, so the copy and the original share nothing mutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
