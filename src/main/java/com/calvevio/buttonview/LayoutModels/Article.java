/*
 * Models one article: its file path, page size, paging flag, parsed overlays and titles. Call
 * startParse after construction, because size, overlays and titles are filled only from the
 * XMLParser run there.
 */
package com.calvevio.buttonview.LayoutModels;

import com.calvevio.buttonview.Parser.XMLParser;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class Article {

    public float[] _size;
    public String _path;
    public int _readPosition;
    public List<Overlay> _overlays;
    public List<Asset> _assets;
    public Boolean _pagingEnabled;
    public String titleArticle;
    public String titleContent;
    public String titleDescription;
    public XMLParser _parser;
    /*  ARTICLE CONSTRUCTOR    */
    public Article(String thePath)
    {
        // Index 0 holds the width and index 1 the height, both zero until setInitWidth runs.
        _size = new float[2];
        _path = thePath;
        _readPosition = 0;
        _overlays = new ArrayList<>();
        _assets = new ArrayList<>();
        _pagingEnabled = true;

    }

    /**
     * Order matters here: parse() must finish before width, height, paging flag and overlays are
     * read from the parser. The titles come from static XMLParser fields, so they hold whatever
     * the most recent parse stored.
     */
    public void startParse(){

        _parser = new XMLParser(_path,this);
        _parser.parse();

        this.setInitWidth(_parser.width, _parser.height, _parser.pagingEnabled);

        // Replaces the empty list made in the constructor with the parser's list.
        _overlays = _parser.getParsedOverlays();

        this.titleArticle   = XMLParser.titleArticle;
        this.titleContent   = XMLParser.titleContent;
        this.titleDescription = XMLParser.titleDescription;

        return;
    }

    public void setInitWidth(float width, float height, Boolean pagingEnabled)
    {
        _size[0]      = width;
        _size[1]      = height;
        _pagingEnabled = pagingEnabled;
    }

}
