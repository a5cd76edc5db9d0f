package net.dalviza.client.utilities.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * This class provides support for borders that are rendered by image resources.
 * 画像リソースによってレンダリングされる境界線をサポートします
 * 
 * 
 */
public class ImageBorder extends AbstractBorder {
    
    /**
     * Default(デフォルトの) serial version uid.
     * シリアルバージョンのIDを指定する
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * The top-left image.
     * 左上の画像
     */
    private Image topLeftImage;
    
    /**
     * The top-right image.
     * 右上の画像
     */
    private Image topRightImage;
    
    /**
     * The top image.
     * 上の画像
     */
    private Image topImage;
    
    /**
     * The left image.
     * 左の画像
     */
    private Image leftImage;
    
    /**
     * The right image.
     * 右の画像
     */
    private Image rightImage;
    
    /**
     * The bottom-left image.
     * 左下の画像
     */
    private Image bottomLeftImage;
    
    /**
     * The bottom image.
     * 下の画像
     */
    private Image bottomImage;
    
    /**
     * The bottom-right image.
     * 右下の画像
     */
    private Image bottomRightImage;
    
    /**
     * Create an image border with the given border images.
     * 指定された境界線の画像を使って画像境界線を作成します
     * 
     * @param topLeftImage Image for the top-left border
     * 左上の境界線の画像
     * 
     * @param topImage Image for the top border
     * 上の境界線の画像
     * 
     * @param topRightImage Image for the top-right border
     * 右上の境界線の画像
     * 
     * @param leftImage Image for the left border
     * 左の境界線の画像
     * 
     * @param rightImage Image for the right border
     * 右の境界線の画像
     * 
     * @param bottomLeftImage Image for the bottom-left border
     * 左下の境界線の画像
     * 
     * @param bottomImage Image for the bottom border
     * 下の境界線の画像
     * 
     * @param bottomRightImage Image for the bottom-right border
     * 右下の境界線の画像
     */
    public ImageBorder(Image topLeftImage, Image topImage, Image topRightImage, Image leftImage, Image rightImage, Image bottomLeftImage, Image bottomImage, Image bottomRightImage) {
        this.topLeftImage = topLeftImage;
        this.topRightImage = topRightImage;
        this.topImage = topImage;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.bottomLeftImage = bottomLeftImage;
        this.bottomImage = bottomImage;
        this.bottomRightImage = bottomRightImage;
    }
    
    /**
     * Paint a border for the given component with the given dimensions.
     * 指定されたディメンション(次元)で指定されたコンポーネントに境界線をペイントする
     * 
     * @param component Component to draw the border for
     *                  コンポーネントの境界線を描画する
     * 
     * @param graphics Graphics engine to draw with
     *                 描画とグラフィックエンジン
     * 
     * @param x Start x-coordinate
     *          スタート X座標
     * 
     * @param y Start y-coordinate
     *          スタート Y座標
     * 
     * @param width Target width of the border
     *              境界線の幅
     * 
     * @param height Target height of the border
     *               境界線の高さ
     */
    @Override
    public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
        // The edge thicknesses set where the corners and edge runs begin. Corner images are never
        // measured, so each corner should match its adjacent edges. Image.getWidth and getHeight
        // return -1 while an image is still loading.
        int leftImageWidth  = this.leftImage.getWidth(component);
        int rightImageWidth = this.rightImage.getWidth(component);
        int topImageHeight  = this.topImage.getHeight(component);
        int bottomImageHeight = this.bottomImage.getHeight(component);
        
        // Draw top-left image.
        // 左上に画像を描画する
        graphics.drawImage(this.topLeftImage, x, y, component);
        
        // Draw top images.
        // 上の画像を描画する
        if (this.topImage.getWidth(component) > 0) {
            // Skipped while the top tile width is still unknown. Tiles step by the tile's own width
            // from the left edge width up to width minus the right edge width. Example: width 100,
            // edges 8 wide and a top tile 16 wide give tiles starting at 8, 24 and so on up to 88.
            // The last tile reaches into the top-right corner, which is drawn afterwards over it.
            for (int xx = leftImageWidth; xx < (width - rightImageWidth); xx = xx + this.topImage.getWidth(component)) {
                graphics.drawImage(this.topImage, x + xx, y, component);
            }
        }
        
        // Draw top-right image.
        // 右上に画像を描画する
        graphics.drawImage(this.topRightImage, x + (width - rightImageWidth), y, component);
        
        // Draw left images.
        // ひだり(左)の画像を描画する
        
        for (int yy = topImageHeight; this.leftImage.getHeight(component) > 0 && yy < (height - bottomImageHeight); yy = yy + this.leftImage.getHeight(component)) {
            // The left and right runs cover only the height between the top and bottom edges.
            // Their last tile can reach into the bottom corners, which are drawn after them.
            graphics.drawImage(this.leftImage, x, y + yy, component);
        }
        
        // Draw right images.
        // 右の画像を描画する
        for (int yy = topImageHeight; this.rightImage.getHeight(component) > 0 && yy < (height - bottomImageHeight); yy = yy + this.rightImage.getHeight(component)) {
            // Right tiles share the x of the top-right corner, which is width minus the right edge
            // width.
            graphics.drawImage(this.rightImage, x + width - rightImageWidth, y + yy, component);
        }
        
        // Draw bottom-left image.
        // 左下に画像を描画する
        graphics.drawImage(this.bottomLeftImage, x, y + (height - bottomImageHeight), component);
        
        // Draw bottom images.
        // 下の画像を描画する
        for (int xx = leftImageWidth; this.bottomImage.getWidth(component) > 0 && xx < (width - rightImageWidth); xx = xx + this.bottomImage.getWidth(component)) {
            // Bottom tiles use the same span as the top run, and the bottom-right corner drawn
            // next covers the last tile's overlap.
            graphics.drawImage(this.bottomImage, x + xx, y + (height - bottomImageHeight), component);
        }
        
        // Draw bottom-right image.
        // 右下に画像を描画する
        graphics.drawImage(this.bottomRightImage, x + (width - rightImageWidth), y + (height - bottomImageHeight), component);
    }
    
    /**
     * Get the border insets for the given component.
     * 指定されたコンポーネントの境界線の余白を取得する
     * 
     * @param component Component to retrieve the border insets for.
     *                  境界線の余白を取得するコンポーネント
     * 
     * @return Border insets
     *         境界線の余白
     */
    @Override
    public Insets getBorderInsets(Component component) {
        // The insets are the edge thicknesses read at call time; corner sizes do not affect them.
        return new Insets(this.topImage.getHeight(component), this.leftImage.getWidth(component),
                this.bottomImage.getHeight(component), this.rightImage.getWidth(component));
    }
    
}
