package net.dalviza.client.utilities.ui;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.utilities.io.EmbeddedResourcesCollection;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.java.NumberUtil;

/**
 * This class is used to register and retrieve fonts that are not part of the standard Java font packages.
 * このクラスを使うと標準的なJavaフォントパッケージ以外のフォントの登録と取得を行う事ができます
 */
public class FontRegistry {
    
    /**
     * The normal font style.
     * フォントスタイルの通常を表す定数
     */
    public static int STYLE_NORMAL = 0;
    
    /**
     * The italic font style.
     * フォントスタイルのイタリックを表す定数
     */
    public static int STYLE_ITALIC = 1;
    
    /**
     * The normal font weight.
     * フォントウエイトの通常を表す定数
     */
    public static int WEIGHT_NORMAL = 0;
    
    /**
     * The bold font weight.
     * フォントウエイトの太字を表す定数
     */
    public static int WEIGHT_BOLD = 1;
    
    /**
     * THe normal font variant.
     * フォントバリアントの通常を表す定数
     */
    public static int VARIANT_NORMAL = 0;
    
    /**
     * Identifier for Windows-specific fonts.
     * Windowsに固有のフォントを表す定数
     */
    public static int PLATFORM_WINDOWS = 1;
    
    /**
     * Identifier for Mac-specific fonts.
     * MacOSXに固有のフォントを表す定数
     */
    public static int PLATFORM_MAC = 2;
    
    /**
     * Identifier for Linux-specific fonts.
     * Linuxに固有のフォントを表す定数
     */
    public static int PLATFORM_LINUX = 3;
    
    
    /**
     * Instance of the registry.
     * レジストリのインスタンス
     */
    private static FontRegistry registry;
    
    
    /**
     * Map of font remappings by the font they are remapped from.
     */
    private HashMap<String, java.util.List<FontRemapping>> remappings = new HashMap<>();
    
    /**
     * Map of font to font file mappings.
     * フォントとフォントファイル間のマッピング
     */
    private HashMap<String, java.util.List<FontFileMapping>> mappings = new HashMap<>();
    
    /**
     * Map of loaded fonts to font file mapping keys.
     * フォントファイルのマッピングキー と ロードされたフォント を関連付けるマップ
     */
    private HashMap<FontFileMapping, java.awt.Font> cachedFonts = new HashMap<>();
    
    
    
    /**
     * This private constructor is required to ensure the singleton pattern.
     * 
     * このプライベートコンストラクターはシングルトンパターンを確保するために必要です
     * 
     */
    private FontRegistry()
    {
        // The tables are read inside the constructor, so a bad table makes getRegistry throw.
        this.initialize();
    }
    
    
    /**
     * Retrieve(取得する) the font registry(レジストリ).
     * 
     * フォントレジストリ を取得します
     * 
     * @return the FontRegistry(フォントレジストリ)
     */
    public static synchronized FontRegistry getRegistry()
    {
        // Creation is lazy and synchronized. The constructor reads both tables; if that throws,
        // registry stays null and the next call tries again.
        if (FontRegistry.registry == null)
        {
            FontRegistry.registry = new FontRegistry();
        }
        
        return FontRegistry.registry;
    }
    
    /**
     * Removes all cached fonts from the registry(レジストリ).
     * 
     * すべてのキャッシュにあるフォントをレジストリから削除します
     */
    public synchronized void clearCachedFonts()
    {
        // Only loaded Font objects are dropped. The table mappings stay, and the next request
        // reloads the file.
        this.cachedFonts.clear();
    }
    
    
    /**
     * Get the Java style for the provided weight and style.
     * 
     * 指定されたウエイトとスタイルのJavaのスタイルを取得します
     * 
     * @param style The style identifier, see the STYLE_xxxxxx constants
     *              スタイルは識別して STYLE_xxxxx 定数を参照する
     * 
     * @param weight The weight identifier, see the WEIGHT_xxxxxxx constants
     *              ウエイトは識別して WEIGHT_xxxxx 定数を参照する
     * 
     * @param variant The variant(変種) identifier, see the VARIANT_xxxxxxx constants
     * 
     * @return the Java style
     * 
     */
    public static int getJavaFontStyle(int style, int weight, int variant)
    {
        // Turns STYLE_ and WEIGHT_ ids into java.awt.Font flags; the variant does not affect the
        // result. Example: STYLE_ITALIC with WEIGHT_BOLD gives Font.BOLD|Font.ITALIC, which is 3.
        int javaStyle = 0;
        
        if (weight == FontRegistry.WEIGHT_BOLD)
        {
            javaStyle = javaStyle | Font.BOLD;
        }
        
        if (style == FontRegistry.STYLE_ITALIC)
        {
            javaStyle = javaStyle | Font.ITALIC;
        }
        
        return javaStyle;
    }
    
    
    /**
     * Get a font instance by its (unremapped) name.
     * 
     * (アン)リマップされた(再マッチされた) 名前 を使って フォントのインスタンスを取得します
     * 
     * @param name Name of the font to retrieve
     *             取得するフォントの名前
     * 
     * @return Font instance.
     */
    public synchronized Font getFont(String name)
    {
        int style = FontRegistry.STYLE_NORMAL;
        int size = 12;
        String fontName = name;
        String fontFamily = "";
        
        // A null name yields the logical font Dialog at size 12.
        if (name == null)
        {
            return this.getFont("Dialog", style, size);
        }
        
        // The separator is whichever of '-' and ' ' occurs last, so "Arial-Bold-14" splits on '-'
        // and "Arial Bold 14" on ' '. Only that one character counts as a separator for the rest
        // of the parse. With neither present, both positions are -1 and ' ' is chosen.
        char separator = name.lastIndexOf('-') > name.lastIndexOf(' ') ? '-' : ' ';
        
        int fontSizeSeparator = name.lastIndexOf(separator);
        // The style word, if any, sits between the last two separators. For "Arial-Bold-14" the
        // size separator is at 10 and this finds 5, giving style "Bold" and family "Arial".
        int fontStyleSeparator = name.lastIndexOf(separator, fontSizeSeparator - 1);
        int regionEnd = name.length();
        
        // A separator at index 0 or as the last character cannot bound a size, so the size stays
        // 12.
        if (fontSizeSeparator > 0 && fontSizeSeparator + 1 < regionEnd)
        {
            try
            {
                size = Integer.valueOf(name.substring(fontSizeSeparator + 1));
                
                // A zero or negative size falls back to the default of 12.
                if (size <= 0)
                {
                    size = 12;
                }
            } catch (NumberFormatException e)
            {
                
                // There is no numeric size, so the last word becomes the style candidate and the
                // style region runs to the end of the name, as in "Times New Roman-Italic". The
                // exception is still logged on every such call.
                TestWizard.logError(e);
                fontStyleSeparator = fontSizeSeparator;
                fontSizeSeparator = regionEnd;
                
                if (name.charAt(fontSizeSeparator - 1) == separator)
                {
                    fontSizeSeparator--;
                }
            }
        }
        
        // A style word needs a separator before it and at least one character after it.
        if (fontStyleSeparator >= 0 && fontStyleSeparator + 1 < regionEnd)
        {
            // The style word is lower-cased with Locale.ENGLISH, so "BOLD" and "Bold" both match
            // regardless of the default locale.
            fontFamily = name.substring(fontStyleSeparator + 1, fontSizeSeparator).toLowerCase(Locale.ENGLISH);
            
            if (fontFamily.equals("bolditalic"))
            {
                // These values are java.awt.Font flags (BOLD 1, ITALIC 2, both 3), not STYLE_ ids,
                // because the three-argument getFont reads its style argument as Font flags.
                style = 3;
            } else if (fontFamily.equals("italic"))
            {
                style = 2;
            } else if (fontFamily.equals("bold"))
            {
                style = 1;
            } else if (fontFamily.equals("plain"))
            {
                style = 0;
            } else
            {
                /*
                 * Not matched, increase region length again.
                 * This maps input 'Family Italic' to family 'Family Italic' instead of style 'italic', but
                 * as we've tried everything at this point, who cares.
                 * 
                 * 一致しなかったので、領域を再び広げます
                 */
                fontStyleSeparator = fontSizeSeparator;
                
                // The unmatched word joins the family name. "Family Name 14" yields the family
                // "Family Name" at plain style, size 14. A doubled separator before the size is
                // dropped here.
                if (name.charAt(fontStyleSeparator - 1) == separator)
                {
                    
                    fontStyleSeparator--;
                }
            }
            
            fontName = name.substring(0, fontStyleSeparator);
        } else
        {
            
            // With no usable style word, the name ends before the style separator if there is one,
            // otherwise before the size separator, otherwise it is the whole string.
            if (fontStyleSeparator > 0)
            {
                regionEnd = fontStyleSeparator;
            } else if (fontSizeSeparator > 0)
            {
                regionEnd = fontSizeSeparator;
            }
            
            if (regionEnd > 0 && name.charAt(regionEnd - 1) == separator){
                regionEnd--;
            }
            
            fontName = name.substring(0, regionEnd);
        }
        
        return this.getFont(fontName, style, size);
    }
    
    /**
     * Get a font by its name, style, and size.
     * 
     * フォントの名前と、スタイルと、サイズ を使ってフォントを取得します
     * 
     * @param name Name of the font to retrieve
     * 
     * @param style Font style
     * 
     * @param size Font size
     * 
     * @return A Font instance.
     */
    public synchronized Font getFont(String name, int style, float size)
    {
        // The style argument holds java.awt.Font flags. They are turned into STYLE_ and WEIGHT_
        // ids for the table lookups, e.g. Font.BOLD|Font.ITALIC gives STYLE_ITALIC and
        // WEIGHT_BOLD.
        int _style = (style & Font.ITALIC) > 0 ? FontRegistry.STYLE_ITALIC : FontRegistry.STYLE_NORMAL;
        int _weight = (style & Font.BOLD) > 0 ? FontRegistry.WEIGHT_BOLD : FontRegistry.WEIGHT_NORMAL;
        
        // Check if we need to remap this font.
        // このフォントを再マッピングする必要があるかどうかをチェックします
        FontRegistry.RemappedFont remapped = this.getRemappedFont(name, _style, _weight, size);
        
        if (remapped != null)
        {
            // A remapping replaces family and size, and the Font flags are rebuilt from its ids
            // for the fallback below.
            name = remapped.font;
            _style = remapped.style;
            _weight = remapped.weight;
            style = 0;
            style = style | (remapped.style == FontRegistry.STYLE_ITALIC ? Font.ITALIC : 0);
            style = style | (remapped.weight == FontRegistry.WEIGHT_BOLD ? Font.BOLD : 0);
            size = remapped.size;
        }
        
        // The remapped name is looked up only among embedded fonts; remappings are not applied a
        // second time.
        Font baseFont = this.getEmbeddedFontImpl(name, size, _style, _weight, FontRegistry.VARIANT_NORMAL);
        
        if (baseFont != null)
        {
            return baseFont;
        }
        
        // Fonts not in the embedded table come from the platform, and AWT falls back to Dialog for
        // an unknown family. The Font constructor takes an int size, so the font is built at 1 and
        // derived to the float size. This keeps fractional sizes from remapping, such as 10.5.
        return new Font(name, style, 1).deriveFont(size);
    }
    
    /**
     * Get a font by its name, style, size, weight, and variant.
     * フォントの名前と、スタイルと、サイズ、ウエイト、バリアント を使ってフォントを取得します
     * 
     * @param name Name of the font to retrieve
     * 
     * @param size Font size
     * 
     * @param style Font style (see STYLE_xxxxxx)
     * 
     * @param weight Font weight (see WEIGHT_xxxxxx)
     * 
     * @param variant Font variant (see VARIANT_xxxxxx)
     * 
     * @return A Font instance.
     */
    public synchronized Font getEmbeddedFont(String name, float size, int style, int weight, int variant)
    {
        // First check if we need to remap this font.
        // このフォントを再マッピングする必要があるかどうかをチェックします
        FontRegistry.RemappedFont remapped = this.getRemappedFont(name, style, weight, size);
        
        // Here style and weight are STYLE_ and WEIGHT_ ids, not Font flags, so the remapped ids
        // are passed on as they are.
        if (remapped != null)
        {
            name = remapped.font;
            style = remapped.style;
            weight = remapped.weight;
            size = remapped.size;
        }
        
        return this.getEmbeddedFontImpl(name, size, style, weight, variant);
    }
    
    /**
     * Get a font by its name, style, size, weight, and variant.
     * フォントの名前と、スタイルと、サイズ、ウエイト、バリアント を使ってフォントを取得します
     * 
     * @param name Name of the font to retrieve
     * 
     * @param size Font size
     * 
     * @param style Font style (see STYLE_xxxxxx)
     * 
     * @param weight Font weight (see WEIGHT_xxxxxx)
     * 
     * @param variant Font variant (see VARIANT_xxxxxx)
     * 
     * @return A Font instance.
     */
    private Font getEmbeddedFontImpl(String name, float size, int style, int weight, int variant)
    {
        // Keys were stored lower-cased by initialize, so the lookup ignores case. The method
        // returns null when the family has no embedded file, so callers fall back to a system
        // font.
        List<FontRegistry.FontFileMapping> nameMappings = this.mappings.get(name.toLowerCase());
        if (nameMappings == null)
        {
            return null;
        }
        
        FontRegistry.FontFileMapping match = null;
        int matchss = -1;
        
        for (FontRegistry.FontFileMapping mapping : nameMappings)
        {
            // A negative style, weight or variant in a row is a wildcard. Any field that is set
            // must equal the request.
            if ((mapping.style >= 0 && mapping.style != style) ||
                    (mapping.weight >= 0 && mapping.weight != weight) ||
                    (mapping.variant >= 0 && mapping.variant != variant))
            {
                
                continue;
            }
            
            int score = 0;
            
            // Style and weight are set together in initialize, so they count as one point. Every
            // row has VARIANT_NORMAL, so every match also gets the variant point and only the
            // style point decides. Example: a wildcard row scores 1 and a "bold" row 2. A bold
            // request therefore picks the bold file, and an italic request falls back to the
            // wildcard file.
            if (mapping.style >= 0 || mapping.weight >= 0)
            {
                score++;
            }
            if (mapping.variant >= 0)
            {
                score++;
            }
            
            // The comparison is strictly greater, so among equal scores the first row in table
            // order wins.
            if (score > matchss)
            {
                match = mapping;
                matchss = score;
            }
        }
        
        if (match == null)
        {
            return null;
        }
        
        Font baseFont = null;
        
        // One Font is created per mapping and kept until clearCachedFonts. Each call only derives
        // a style and size from it.
        if (this.cachedFonts.containsKey(match))
        {
            baseFont = this.cachedFonts.get(match);
        } else
        {
            InputStream stream = null;
            
            /*
            * Fonts must be done loading before we continue.
            * 続行する前にフォントの読み込みを完了する必要があります
            */
            try
            {
                /*
                * First retrieve the font file from the embedded resources, then actually create the font.
                * 
                * 最初に埋め込みリソースからフォントファイルを取得し、それからフォントを作成します
                */
                stream = new EmbeddedResourcesCollection().getResource(String.format("resources/fonts/%s", match.resource)).getInputStream();
                // All files, including .otf, are loaded as TRUETYPE_FONT.
                // Font.createFont does not close the stream, so it is closed in finally.
                baseFont = Font.createFont(Font.TRUETYPE_FONT, stream);
                
            } catch (Exception e)
            {
                
                TestWizard.logError(e);
                // A missing or unreadable file raises an unchecked exception. Nothing is cached,
                // so the next request for that file tries again.
                throw new RuntimeException(String.format("An error occurred while loading font resource '%s' - %s", match.resource, e.getMessage()));
            } finally
            {
                IOUtil.close(stream);
            }
            
            this.cachedFonts.put(match, baseFont);
        }
        
        
        // The requested style and weight are applied to the base font even when a wildcard row
        // matched. Example: WEIGHT_BOLD with STYLE_ITALIC gives Font.BOLD|Font.ITALIC.
        int javaStyle = 0;
        
        if (weight == FontRegistry.WEIGHT_BOLD)
        {
            javaStyle = javaStyle | Font.BOLD;
        }
        if (style == FontRegistry.STYLE_ITALIC)
        {
            javaStyle = javaStyle | Font.ITALIC;
        }
        
        // deriveFont returns a new Font, so the cached base font is never changed.
        return baseFont.deriveFont(javaStyle, size);
    }
    
    
    /**
     * Check if this font has a remapping; and if so, return the remapped fonts properties.
     * We try to find the 'closest' match for the font properties. If no mapping is found
     * (or, really, if a hypothetical 'null' mapping is found) we return null.
     * 
     * このフォントに再マッピングがあるかどうかをチェックします。見つかった場合は、再マッピングされたフォントのプロパティを返します。
     * フォントのプロパティの「最も近い」一致を見つけようとします。マッピングが見つからない場合
     * （または、仮定の”null”マッピングが見つかった場合）ヌルを返します。
     * 
     * @param name Name of the font to retrieve.
     *             
     * 取得するフォントの名前
     * 
     * @param style Font style (see STYLE_xxxxxxx)
     *              
     * フォントスタイル (STYLE_xxxxxxx を参照)
     * 
     * @param weight Font weight (see WEIGHT_xxxxxxx)
     *               
     * フォントウェイト (WEIGHT_xxxxxxx を参照)
     * 
     * @param size Font size
     *             
     * フォントのサイズ
     * 
     * @return Remapped font properties or null (!!) if none found
     *         
     * 再マッピングフォントのプロパティーまたは、見つからなかった場合はヌル
     * 
     */
    private RemappedFont getRemappedFont(String name, int style, int weight, float size)
    {
        /*
         * Check if we need to remap this font.
         * このフォントを再マッピングする必要があるかどうかをチェックします
         */
        List<FontRegistry.FontRemapping> nameRemappings = this.remappings.get(name.toLowerCase());
        
        // With no row for this family, the font is used unchanged.
        if (nameRemappings == null)
        {
            return null;
        }
        
        int ref = -1;
        FontRegistry.FontRemapping match = null;
        
        /*
         * Find the matching remapping with the highest score.
         * 最もスコアの高い一致するマッピングを見つけます
         */
        for (FontRegistry.FontRemapping remapping : nameRemappings)
        {
            // A negative field is a wildcard. With a source size range, the size must lie within
            // minSize..maxSize inclusive, so 10-20 accepts both 10 and 20.
            if ((remapping.style >= 0 && remapping.style != style) ||
                    (remapping.weight >= 0 && remapping.weight != weight) ||
                    (remapping.minSize >= 0 && (remapping.minSize > size || remapping.maxSize < size)))
            {
                continue;
            }
            
            int score = 0;
            
            // Style and weight are set together, so they add one point, and a source size adds
            // another. A row with both beats a row with either, which beats a row with neither.
            if (remapping.style >= 0 || remapping.weight >= 0)
            {
                score++;
            }
            if (remapping.minSize >= 0)
            {
                score++;
            }
            
            // The comparison is strictly greater, so among equal scores the earliest row in the
            // table wins.
            if (score > ref)
            {
                ref = score;
                match = remapping;
            }
        }
        
        if (match == null)
        {
            return null;
        }
        
        // A map-to style or weight of -1 keeps the caller's value.
        int remappedStyle = match.mapToStyle >= 0 ? match.mapToStyle : style;
        int remappedWeight = match.mapToWeight >= 0 ? match.mapToWeight : weight;
        float breakMinSize = match.minSize;
        float breakMaxSize = match.maxSize;
        float minSize = match.mapToMinSize;
        float maxSize = match.mapToMaxSize;
        
        // An empty map-to size keeps the requested size.
        if (minSize < 0)
        {
            minSize = maxSize = size;
        }
        
        // There is no source size range here. initialize rejects a map-to size in that case, so
        // the size passes through unchanged as the midpoint of size and size below.
        if (breakMinSize < 0)
        {
            breakMinSize = breakMaxSize = minSize = maxSize = size;
        }
        
        /*
         * For fonts without a source size range, use the middle of the map-to range.
         * 元のサイズ範囲がないフォントでは、マップ先の範囲の中央を使います
         * 
         */
        if (breakMinSize == breakMaxSize)
        {
            // Example: source size 12 mapped to 10-14 gives 12, and mapped to 9 gives 9.
            return new FontRegistry.RemappedFont(match.mapToFontFamily, remappedStyle, remappedWeight, (minSize + maxSize) / 2);
        }
        
        /*
         * For fonts that map to a single size, be sure to keep a constant size.
         * 単一のサイズにマップされるフォントには、一定のサイズを維持してください
         * 
         * 
         */
        if (minSize == maxSize)
        {
            return new FontRegistry.RemappedFont(match.mapToFontFamily, remappedStyle, remappedWeight, minSize);
        }
        
        /*
         * Otherwise evaluate the size range transformation.
         * それ以外の場合は、サイズ範囲の変換を評価します
         * 
         */
        float normalizedSize = (size - breakMinSize) / (breakMaxSize - breakMinSize);
        // Maps the source range linearly onto the target range. The equal-bound cases above return
        // first, so the divisor is never zero. Example: 10-20 mapped to 8-12 at size 15 gives 0.5
        // * 4 + 8 = 10.
        float deltaSize = maxSize - minSize;
        float newSize = normalizedSize * deltaSize + minSize;
        
        return new FontRegistry.RemappedFont(match.mapToFontFamily, remappedStyle, remappedWeight, newSize);
    }
    
    
    /**
     * Initialize the remapping table and font map table.
     * マッピングテーブルとフォントマップテーブルを初期化します
     */
    private void initialize()
    {
        
        // Both tables are read once from the embedded resources when the singleton is built. Any
        // format error throws a RuntimeException naming the file and line, so getRegistry fails
        // instead of returning a partly filled registry.
        InputStream stream = null;
        
        try {
            
            /*
             * First load the font remapping table.
             * 最初にフォントリマッピングテーブルをロードします
             */
            try {
                
                stream = new EmbeddedResourcesCollection().getResource("resources/fonts/font_remapping_table.csv").getInputStream();
            } catch (IOException e)
            {
                
                TestWizard.logError(e);
                throw new RuntimeException("Could not load font remapping table resource file.");
            }
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            // The header is line 1.
            int lineNumber = 1;
            String line;
            
            /*
             * Read the header, and ensure it's correct.
             * このヘッダーを読み取り、それが正しいことを確認してください
             * 
             */
            line = reader.readLine();
            
            if (line == null)
            {
                
                throw new RuntimeException("Font remapping table resource file is not valid - Header not found.");
            }
            
            // The header must list exactly these seven names in this order and case. Spaces around
            // commas are ignored, and the -1 limit keeps trailing empty fields, so an extra comma
            // makes the header fail.
            if (!Arrays.equals(line.split("\\s*,\\s*", -1), new Object[]{"Family", "Size", "Style", "Map-to Font", "Map-to Size", "Map-to Style", "Platform"}))
            {
                
                throw new RuntimeException("Font remapping table resource file is not valid - Invalid header.");
            }
            
            /*
             * Now load all records.
             * 今、すべてのレコードをロードしてください
             */
            while ((line = reader.readLine()) != null)
            {
                // Skip commented lines
                line = line.trim();
                // The line number is counted before the comment check, so reported numbers match
                // the file, with the header as line 1.
                lineNumber++;
                
                // Only lines starting with # are skipped. A blank line splits into one empty field
                // and is rejected by the field count.
                if (line.startsWith("#"))
                {
                    continue;
                }
                
                // The -1 limit keeps trailing empty fields, so a row ending in an empty Platform
                // still has 7 fields.
                String[] fields = line.split("\\s*,\\s*", -1);
                
                if (fields.length != 7)
                {
                    throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, expected 7 fields but found %d.", lineNumber, fields.length));
                }
                
                // Family keys are lower-cased here and at lookup, so matching ignores case.
                String family = fields[0].toLowerCase();
                String size = fields[1];
                String style = fields[2];
                String mapToFont = fields[3];
                String mapToSize = fields[4];
                String mapToStyle = fields[5];
                String platform = fields[6];
                
                /*
                 * Only process fonts meant for this platform.
                 * このプラットフォームのフォントのみを処理する
                 */
                try
                {
                    // An empty platform applies everywhere. Otherwise it must equal
                    // ClientProperties.getPlatformClass() ignoring case. Rows for other platforms
                    // are dropped before the rest of the row is parsed.
                    if (!this.isCurrentPlatform(platform))
                    {
                        continue;
                    }
                } catch (IllegalArgumentException e)
                {
                    
                    TestWizard.logError(e);
                    throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, unknown platform '%s'.", lineNumber, platform));
                }
                
                /*
                 * Get the style and weight first.
                 * まず、スタイルとウエイトを取得します
                 */
                int nStyle = -1;
                int nWeight = -1;
                
                // Styles are dash-separated tokens such as "bold-italic". Empty tokens are
                // skipped, so an empty field leaves both ids at -1, the wildcard.
                for (String _style : style.split("-", -1))
                {
                    
                    if (_style.equals(""))
                    {
                        continue;
                    }
                    
                    int styleid;
                    // getStyle is tried first, so "normal" counts as a style. Setting either id
                    // sets the other to normal if it is unset, which keeps style and weight both
                    // -1 or both set. Example: "italic" gives STYLE_ITALIC with WEIGHT_NORMAL, so
                    // that row will not match a bold italic request. A later token overwrites an
                    // earlier one of the same kind.
                    if ((styleid = FontRegistry.getStyle(_style)) >= 0)
                    {
                        
                        nStyle = styleid;
                        
                        if (nWeight < 0)
                        {
                            nWeight = FontRegistry.WEIGHT_NORMAL;
                        }
                    } else if ((styleid = FontRegistry.getWeight(_style)) >= 0)
                    {
                        
                        nWeight = styleid;
                        
                        if (nStyle < 0)
                        {
                            nStyle = FontRegistry.STYLE_NORMAL;
                        }
                    } else
                    {
                        throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, invalid style '%s'.", lineNumber, style));
                    }
                }
                
                /*
                 * Get the map to style and weight
                 * マップ先のスタイルとウエイトを取得します
                 */
                int nMapToStyle = -1;
                int nMapToWeight = -1;
                
                // The same rules apply as for the source style; -1 here means the caller's style
                // and weight are kept.
                for (String _mapToStyle : mapToStyle.split("-", -1))
                {
                    
                    if (_mapToStyle.equals(""))
                    {
                        continue;
                    }
                    
                    int styleid;
                    if ((styleid = FontRegistry.getStyle(_mapToStyle)) >= 0)
                    {
                        
                        nMapToStyle = styleid;
                        
                        if (nMapToWeight < 0)
                        {
                            nMapToWeight = FontRegistry.WEIGHT_NORMAL;
                        }
                    } else if ((styleid = FontRegistry.getWeight(_mapToStyle)) >= 0)
                    {
                        
                        nMapToWeight = styleid;
                        
                        if (nMapToStyle < 0)
                        {
                            nMapToStyle = FontRegistry.STYLE_NORMAL;
                        }
                    } else
                    {
                        throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, invalid style '%s'.", lineNumber, mapToStyle));
                    }
                }
                
                /*
                 * Get sizes
                 * サイズを取得
                 */
                float minSize;
                float maxSize;
                
                try
                {
                    // Sizes are "min-max" or a single value, e.g. "10-20" or "12". An empty field
                    // gives -1 for both, the wildcard. A leading '-' leaves the left part empty,
                    // which Float.parseFloat rejects, so negative sizes cannot be written.
                    int sepIndex = size.indexOf('-');
                    
                    if (sepIndex >= 0)
                    {
                        minSize = Float.parseFloat(size.substring(0, sepIndex));
                        maxSize = Float.parseFloat(size.substring(sepIndex + 1));
                    } else if (!size.equals(""))
                    {
                        minSize = maxSize = Float.parseFloat(size);
                    } else
                    {
                        minSize = maxSize = -1;
                    }
                } catch (NumberFormatException e)
                {
                    TestWizard.logError(e);
                    throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, invalid size specification '%s'.", lineNumber, size));
                }
                
                /*
                 * Get map to sizes.
                 * マップ先のサイズを取得
                 */
                float mapToMinSize;
                float mapToMaxSize;
                
                try
                {
                    int sizeSeparatorIndex = mapToSize.indexOf('-');
                    if (sizeSeparatorIndex >= 0)
                    {
                        mapToMinSize = Float.parseFloat(mapToSize.substring(0, sizeSeparatorIndex));
                        mapToMaxSize = Float.parseFloat(mapToSize.substring(sizeSeparatorIndex + 1));
                    } else if (!mapToSize.equals(""))
                    {
                        mapToMinSize = mapToMaxSize = Float.parseFloat(mapToSize);
                    } else
                    {
                        mapToMinSize = mapToMaxSize = -1;
                    }
                    // A map-to size needs a source size, because getRemappedFont ignores the
                    // map-to range when the source has none.
                    if (mapToMinSize >= 0 && minSize < 0)
                    {
                        throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, cannot specify a map-to font size without specifying a source font size.", lineNumber));
                    }
                } catch (NumberFormatException e)
                {
                    
                    TestWizard.logError(e);
                    throw new RuntimeException(String.format("Font remapping table resource file is not valid - Line %d, invalid size specification '%s'.", lineNumber, mapToSize));
                }
                
                
                /*
                 * Create the font remapping for this font.
                 * このフォントのマッピングフォントを作成します
                 */
                List<FontRegistry.FontRemapping> nameRemappings = this.remappings.get(family);
                
                if (nameRemappings == null)
                {
                    // Rows keep file order, which breaks ties in getRemappedFont.
                    this.remappings.put(family, nameRemappings = new ArrayList<>());
                }
                
                nameRemappings.add(new FontRegistry.FontRemapping(minSize, maxSize, nStyle, nWeight, mapToMinSize, mapToMaxSize, nMapToStyle, nMapToWeight, mapToFont));
            }
            
            // The stream is closed and cleared before the second table is opened, so finally
            // closes only the stream still open.
            stream.close();
            stream = null;
            
            /*
             * Next load the font map
             * 次にフォントマップをロードします
             */
            try {
                
                stream = new EmbeddedResourcesCollection().getResource("resources/fonts/embedded_font_table.csv").getInputStream();
            } catch (IOException e)
            {
                
                TestWizard.logError(e);
                throw new RuntimeException("Could not load embedded fonts table resource file.");
            }
            
            reader = new BufferedReader(new InputStreamReader(stream));
            lineNumber = 1;
            
            /*
             * Read the header, and ensure it's correct.
             * このヘッダーを読み取り、それが正しいことを確認してください
             */
            line = reader.readLine();
            
            if (line == null)
            {
                throw new RuntimeException("Embedded fonts table resource file is not valid - Header not found.");
            }
            
            // The same header rule applies as above, with these four columns.
            if (!Arrays.equals(line.split("\\s*,\\s*", -1), new Object[]{"Family", "Style", "Platform", "File"}))
            {
                throw new RuntimeException("Embedded fonts table resource file is not valid - Invalid header.");
            }
            
            /*
             * Now read all records.
             * 次に、すべてのレコードを読み取ります
             */
            while ((line = reader.readLine()) != null)
            {
                
                // Skip commented lines
                // コメント行をスキップします
                line = line.trim();
                lineNumber++;
                
                if (line.startsWith("#"))
                {
                    continue;
                }
                
                // Rows need exactly 4 fields; blank lines fail this check as in the remapping
                // table.
                String[] fields = line.split("\\s*,\\s*", -1);
                
                if (fields.length != 4)
                {
                    throw new RuntimeException(String.format("Embedded fonts table resource file is not valid - Line %d, expected 4 fields but found %d.", lineNumber, fields.length));
                }
                
                String family = fields[0].toLowerCase();
                String style = fields[1];
                String platform = fields[2];
                String file = fields[3];
                
                /*
                 * Only process fonts meant for this platform.
                 * このプラットフォームのフォントのみを処理する
                 */
                try
                {
                    if (!this.isCurrentPlatform(platform))
                    {
                        continue;
                    }
                } catch (IllegalArgumentException e)
                {
                    TestWizard.logError(e);
                    throw new RuntimeException(String.format("Embedded fonts table resource file is not valid - Line %d, unknown platform '%s'.", lineNumber, platform));
                }
                
                /*
                 * Get the style and weight.
                 * スタイルとウエイトを入手します
                 */
                int nStyle = -1;
                int nWeight = -1;
                
                // An empty style makes a wildcard row. It serves as the fallback file for any
                // style that the family has no specific row for.
                for (String _style : style.split("-", -1))
                {
                    
                    if (_style.equals(""))
                    {
                        continue;
                    }
                    
                    try {
                        
                        int styleid;
                        if ((styleid = FontRegistry.getStyle(_style)) >= 0)
                        {
                            nStyle = styleid;
                            if (nWeight < 0)
                            {
                                nWeight = FontRegistry.WEIGHT_NORMAL;
                            }
                        } else if ((styleid = FontRegistry.getWeight(_style)) >= 0)
                        {
                            nWeight = styleid;
                            if (nStyle < 0)
                            {
                                nStyle = FontRegistry.STYLE_NORMAL;
                            }
                        } else
                        {
                            throw new RuntimeException(String.format("Embedded fonts table resource file is not valid - Line %d, invalid style '%s'.", lineNumber, style));
                        }
                    } catch (IllegalArgumentException e)
                    {
                        TestWizard.logError(e);
                        
                        throw new RuntimeException(String.format("Embedded fonts table resource file is not valid - Line %d, invalid style '%s'.", lineNumber, style));
                    }
                }
                
                /*
                 * Create the mapping
                 * マップを作成
                 */
                List<FontRegistry.FontFileMapping> nameMappings = this.mappings.get(family);
                
                if (nameMappings == null)
                {
                    this.mappings.put(family, nameMappings = new ArrayList<>());
                }
                
                // Every file row gets VARIANT_NORMAL, so only requests for variant 0 can match an
                // embedded file.
                nameMappings.add(new FontRegistry.FontFileMapping(file, nStyle, nWeight, FontRegistry.VARIANT_NORMAL));
            }
        } catch (IOException e)
        {
            
            TestWizard.logError(e);
            throw new RuntimeException("Could not load font table resource files.");
        } finally
        {
            IOUtil.close(stream);
        }
    }
    
    
    /**
     * Check if the string representation of the platform is the current platform.
     * 
     * プラットフォームの文字列表現が現在のプラットフォームを表すかどうかを確認します
     * 
     * 
     * @param platform Platform string identification code
     * 
     * @return True if the given platform code identifies the current platform, false otherwise.
     */
    private boolean isCurrentPlatform(String platform)
    {
        // A null or empty platform field applies to all platforms.
        if (platform == null || platform.equals(""))
        {
            return true;
        } else
        {
            return platform.equalsIgnoreCase(ClientProperties.getPlatformClass());
        }
    }
    
    
    /**
     * Get the style id for a style given by its string representation.
     * 
     * 与えられたスタイル名の文字列表現からスタイルidを取得します
     * 
     * @param styleName Name of the style to resolve
     * 
     * @return Style id
     */
    public static int getStyle(String styleName)
    {
        // Returns -1 for an empty or unknown name, which initialize takes as the cue to try
        // getWeight next. Oblique counts as italic, the only slanted style id.
        String lowerCaseStyleName = styleName.toLowerCase();
        if (lowerCaseStyleName == null || lowerCaseStyleName.equals(""))
        {
            return -1;
        } else if (lowerCaseStyleName.equals("normal"))
        {
            return FontRegistry.STYLE_NORMAL;
        } else if (lowerCaseStyleName.equals("italic"))
        {
            return FontRegistry.STYLE_ITALIC;
        } else if (lowerCaseStyleName.equals("oblique"))
        {
            return FontRegistry.STYLE_ITALIC;
        } else
        {
            return -1;
        }
    }
    
    /**
     * Get the weight id for a weight given by its string representation.
     * 
     * 与えられたウエイト名の文字列表現からウエイトidを取得します
     * 
     * @param weightName Name of the weight to resolve
     * 
     * @return Weight id
     */
    public static int getWeight(String weightName)
    {
        // Matching ignores case. Numeric weights 100 to 600 count as normal and 700 to 900 as
        // bold. "bolder" and "lighter" map to fixed ids, and unknown names give -1.
        String lowerCaseWeightName = weightName.toLowerCase();
        if (lowerCaseWeightName == null || lowerCaseWeightName.equals(""))
        {
            return -1;
        } else if (lowerCaseWeightName.equals("normal"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("bold"))
        {
            return FontRegistry.WEIGHT_BOLD;
        } else if (lowerCaseWeightName.equals("bolder"))
        {
            return FontRegistry.WEIGHT_BOLD;
        } else if (lowerCaseWeightName.equals("lighter"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("100"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("200"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("300"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("400"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("500"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("600"))
        {
            return FontRegistry.WEIGHT_NORMAL;
        } else if (lowerCaseWeightName.equals("700"))
        {
            return FontRegistry.WEIGHT_BOLD;
        } else if (lowerCaseWeightName.equals("800"))
        {
            return FontRegistry.WEIGHT_BOLD;
        } else if (lowerCaseWeightName.equals("900"))
        {
            return FontRegistry.WEIGHT_BOLD;
        } else
        {
            return -1;
        }
    }
    
    /**
     * Get the variant id for a variant given by its string representation.
     * 
     * 与えられたバリアント名の文字列表現からバリアントidを取得します
     * 
     * @param variantName Name of the variant to resolve
     * 
     * @return Variant id
     */
    public static int getVariant(String variantName)
    {
        
        // Only VARIANT_NORMAL exists, so "small-caps" maps to it too. An empty name gives normal,
        // and an unknown name throws IllegalArgumentException, unlike getStyle and getWeight,
        // which return -1.
        String lowerCaseVariantName = variantName.toLowerCase();
        if (lowerCaseVariantName == null || lowerCaseVariantName.equals(""))
        {
            return FontRegistry.VARIANT_NORMAL;
        } else if (lowerCaseVariantName.equals("normal"))
        {
            return FontRegistry.VARIANT_NORMAL;
        } else if (lowerCaseVariantName.equals("small-caps"))
        {
            return FontRegistry.VARIANT_NORMAL;
        } else
        {
            throw new IllegalArgumentException();
            
        }
    }
    
    
    /**
     * DTO class for remapped fonts.
     */
    private static class RemappedFont
    {
        public final String font;
        /**
         * style and weight are STYLE_ and WEIGHT_ ids, not java.awt.Font flags.
         */
        public final int style;
        public final int weight;
        public final float size;
        
        public RemappedFont(String font, int style, int weight, float size)
        {
            this.font = font;
            this.style = style;
            this.weight = weight;
            this.size = size;
        }
    }
    
    /**
     * DTO class for font remappings.
     */
    private static class FontRemapping
    {
        /**
         * minSize and maxSize are both -1 when the row gives no source size, and style and weight
         * are both -1 when it gives no style. A value of -1 matches anything.
         */
        public final float minSize;
        public final float maxSize;
        public final int style;
        public final int weight;
        public final float mapToMinSize;
        public final float mapToMaxSize;
        /**
         * A map-to style or weight of -1 keeps the requested value.
         */
        public final int mapToStyle;
        public final int mapToWeight;
        public final String mapToFontFamily;
        
        public FontRemapping(float minSize, float maxSize, int style, int weight, float mapToMinSize, float mapToMaxSize, int mapToStyle, int mapToWeight, String mapToFontFamily)
        {
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.style = style;
            this.weight = weight;
            this.mapToMinSize = mapToMinSize;
            this.mapToMaxSize = mapToMaxSize;
            this.mapToStyle = mapToStyle;
            this.mapToWeight = mapToWeight;
            this.mapToFontFamily = mapToFontFamily;
        }
    }
    
    /**
     * DTO class for font to font file mappings.
     * フォントとフォントファイルのマッピング用DTOクラス
     */
    private static class FontFileMapping
    {
        public final String resource;
        public final int style;
        public final int weight;
        public final int variant;
        
        public FontFileMapping(String resource, int style, int weight, int variant)
        {
            this.resource = resource;
            this.style = style;
            this.weight = weight;
            this.variant = variant;
        }
        
        @Override
        public boolean equals(Object object)
        {
            // This class is the cachedFonts key, so rows with the same file, style, weight and
            // variant share one loaded Font.
            FontFileMapping another = (FontFileMapping)object;
            return
                    this.resource.equals(another.resource) &&
                            this.style == another.style &&
                            this.weight == another.weight &&
                            this.variant == another.variant;
        }
        
        @Override
        public int hashCode()
        {    
            // This is an XOR of the field hashes, and it uses the same four fields as equals so
            // the two agree.
            return
                    this.resource.hashCode() ^ 
                    NumberUtil.hashCode(this.style) ^
                    NumberUtil.hashCode(this.weight) ^
                    NumberUtil.hashCode(this.variant);
        }
    }
}
