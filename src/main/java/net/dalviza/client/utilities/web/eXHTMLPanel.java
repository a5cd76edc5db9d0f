/*
 * An XHTMLPanel that is transparent, uses a smoothing threshold of 0 and takes fonts from
 * FontRegistry before the AWT default. Documents without a base URL get RESOURCE_BASE_URL, so
 * relative references resolve under the prefix that eUserAgentCallback strips. XHTML strings pass
 * through HtmlTidy before parsing. The panel can also be laid out at a fixed width to measure the
 * height its content needs.
 */
package net.dalviza.client.utilities.web;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JViewport;
import javax.swing.border.Border;

import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.media.MediaNode;
import net.dalviza.client.utilities.ui.AdjustableScrollPane;
import net.dalviza.client.utilities.ui.AdjustableSize;
import net.dalviza.client.utilities.ui.FontRegistry;

import org.w3c.dom.Document;
import org.xhtmlrenderer.context.AWTFontResolver;
import org.xhtmlrenderer.css.constants.IdentValue;
import org.xhtmlrenderer.extend.NamespaceHandler;
import org.xhtmlrenderer.extend.ReplacedElementFactory;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.simple.XHTMLPanel;

public class eXHTMLPanel extends XHTMLPanel implements AdjustableSize
{
	private static final long serialVersionUID = 1L;

	private MediaNode mediaNode;

	public eXHTMLPanel(UserAgentCallback uac)
	{
		super(uac);

		// Only this constructor resets the font scaling factor.
		this.setFontScalingFactor(1.0f);

		// Do this last so that our overrides are pick up
		initialize();
	}

	public eXHTMLPanel(UserAgentCallback uac, ReplacedElementFactory ref)
	{
		super(uac);

		// Set before initialize, which changes only opacity, smoothing and the font resolver.
		super.getSharedContext().setReplacedElementFactory(ref);

		// Do this last so that our overrides are pick up
		initialize();
	}

	public eXHTMLPanel()
	{
		initialize();
	}

	/**
	 * Sets the document using RESOURCE_BASE_URL as its base URL.
	 */
	public void setDocument(Document doc)
	{
		super.setDocument(doc, net.dalviza.client.utilities.web.eUserAgentCallback.RESOURCE_BASE_URL);
	}

	public void setDocument(Document doc, String url, NamespaceHandler nsh)
	{
		// A null URL is replaced by RESOURCE_BASE_URL, which createHtmlScrollPane without a user
		// agent relies on.
		if (url != null)
			super.setDocument(doc, url, nsh);
		else
			super.setDocument(doc, net.dalviza.client.utilities.web.eUserAgentCallback.RESOURCE_BASE_URL, nsh);
	}

	public void setXhtml(String xhtml)
	{
		xhtml = HtmlTidy.Parse(xhtml);

		final Document doc = XmlUtil.parse(xhtml);
		// Tidied markup is parsed and rendered with the custom namespace handler.
		eNamespaceHandler eNSH = new eNamespaceHandler();

		setDocument(doc, net.dalviza.client.utilities.web.eUserAgentCallback.RESOURCE_BASE_URL, eNSH);
	}

	public MediaNode getMediaNode()
	{
		return mediaNode;
	}

	private void initialize()
	{
		setOpaque(false);
		getSharedContext().getTextRenderer().setSmoothingThreshold(0);

		getSharedContext().setFontResolver(new eFontResolver());
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return this.getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();

		if (getParent() == null)
			return super.getPreferredSize();

		// Inside a viewport the height is at least the viewport's, e.g. content 300 high in a 500
		// viewport reports 500.
		if (this.getParent() instanceof JViewport)
		{
			dim.height = Math
				.max((this.getParent()).getHeight(), dim.height);
		}

		return dim;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 15;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// Orientation 0 is SwingConstants.HORIZONTAL; a 400-pixel-high visible area scrolls 380
		// per block vertically.
		return (orientation == 0) ? visibleRect.width - 20
			: visibleRect.height - 20;
	}

	/**
	 * Tracking the viewport width makes content wrap to it, while height is left free so the panel
	 * scrolls vertically.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	/**
	 * Create a simple scroll pane with an eXHtmlPanel having the given
	 * userAgentCallback and doc.  The minimum size is 10,10.
	 */
	public static AdjustableScrollPane createHtmlScrollPane(
		String xhtml, eUserAgentCallback uac, NamespaceHandler nsh)
	{
		xhtml = HtmlTidy.Parse(xhtml);

		eXHTMLPanel p = new eXHTMLPanel(uac);
		p.getSharedContext().getTextRenderer().setSmoothingThreshold(0);
		p.setDocument(XmlUtil.parse(xhtml), net.dalviza.client.utilities.web.eUserAgentCallback.RESOURCE_BASE_URL, nsh);

		AdjustableScrollPane pane = new AdjustableScrollPane(p);
		pane.setMinimumSize(new Dimension(10, 10));
		return pane;
	}

	/**
	 * Create a simple scroll pane with an eXHtmlPanel using the default
	 * userAgentCallback.  The minimum size is 10,10.
	 */
	public static AdjustableScrollPane createHtmlScrollPane(
		String xhtml, NamespaceHandler nsh)
	{
		xhtml = HtmlTidy.Parse(xhtml);

		eXHTMLPanel p = new eXHTMLPanel();
		p.getSharedContext().getTextRenderer().setSmoothingThreshold(0);
		// The null URL makes the setDocument override substitute RESOURCE_BASE_URL.
		p.setDocument(XmlUtil.parse(xhtml), null, nsh);

		AdjustableScrollPane pane = new AdjustableScrollPane(p);
		pane.setMinimumSize(new Dimension(10, 10));
		return pane;
	}

	public void sizeToWidth(int width)
	{
		// The one-pixel-high image only supplies graphics for layout; width must be positive,
		// since BufferedImage rejects smaller sizes.
		Graphics2D graphics = new BufferedImage(width, 1, BufferedImage.TYPE_INT_ARGB)
		.createGraphics();
		Border border = getBorder();
		if (border != null)
		{
			Insets insets = border.getBorderInsets(this);
			// Lays out the content area only, e.g. width 400 with insets 5 and 5 lays out at 390.
			width -= insets.left + insets.right;
		}

		try
		{
			// The very tall height keeps layout from being limited vertically, so the resulting
			// preferred height is the content's.
			setSize(width, 100000);
			doDocumentLayout(graphics);
		} finally
		{
			if (graphics != null)
				graphics.dispose();
		}

		// Fixes the measured size as both preferred and minimum size.
		setPreferredSize(this.getPreferredSize());
		setMinimumSize(this.getPreferredSize());
	}

	public int getCalculatedSize(int width)
	{
		Dimension dim = getPreferredContentDimensions(width);

		return dim.height;
	}

	/**
	 * The height argument is not used; the result is the preferred width after layout at the given
	 * width.
	 */
	public int getAdjustedSize(int width, int height)
	{
		Dimension dim = getPreferredContentDimensions(width);

		return dim.width;
	}

	/**
	 * Non-positive widths give 0×0 without layout; otherwise the panel is resized to width ×
	 * 100000 as a side effect of measuring.
	 */
	private Dimension getPreferredContentDimensions(int width)
	{
		if (width <= 0)
			return new Dimension(0, 0);

		Graphics2D graphics = new BufferedImage(Math.max(width, 1), 1, BufferedImage.TYPE_INT_ARGB)
		.createGraphics();

		try
		{
			setSize(width, 100000);

			doDocumentLayout(graphics);
		} finally
		{
			if (graphics != null)
				graphics.dispose();
		}

		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(boolean vertical, int orientation, int direction1, int direction2)
	{
		return 10;
	}

	public int getScrollableBlockIncrement(boolean vertical, int orientation, int direction1, int direction2)
	{
		// Example: direction1 of 200 gives a block increment of 190.
		return direction1 - 10;
	}

	private class eFontResolver extends AWTFontResolver
	{

		@Override
		protected Font resolveFont(SharedContext ctx, String fontFamily, float size, IdentValue weight, IdentValue style, IdentValue variant)
		{
			// Example: size 12 with a font scale of 1.5 asks the registry for 18.
			float scaledSize = size * ctx.getTextRenderer().getFontScale();

			int nWeight = FontRegistry.getWeight(weight.asString());
			int nStyle = FontRegistry.getStyle(style.asString());
			int nVariant = FontRegistry.getVariant(variant.asString());
			int nFontStyle = FontRegistry.getJavaFontStyle(nStyle, nWeight, nVariant);

			// Get a font from the registry
			Font font = FontRegistry.getRegistry().getFont(fontFamily, nFontStyle, scaledSize);

			// Not in the registry? Pass it on...
			if (font != null)
				return font;

			// The default resolver receives the original unscaled size.
			return super.resolveFont(ctx, fontFamily, size, weight, style, variant);
		}
	}

}
