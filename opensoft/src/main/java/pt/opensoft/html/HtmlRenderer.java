/*
 * Extends the XML renderer with chainable helpers for anchors, images, tables, form inputs and
 * select lists. Each helper builds an attribute string, writes it through the inherited startTag,
 * tag, text and endTag calls, and returns the renderer for chaining. The caller must open and
 * close tags in matching order, for example startTable, startTR, td, endTR, endTable. Select
 * helpers walk an Option list by index and choose the selected entry by value or by position.
 */
package pt.opensoft.html;

import java.io.IOException;
import java.util.List;

import pt.opensoft.text.Appender;
import pt.opensoft.text.LazyRenderer;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;
import pt.opensoft.xml.XmlRenderer;

public class HtmlRenderer extends XmlRenderer {
    /**
     * The default constructor sizes its LazyRenderer with SystemParameters.FILE_BLOCK_SIZE; the
     * filename constructor hands the file name to LazyRenderer instead.
     */
    public HtmlRenderer() {
        super(new LazyRenderer(SystemParameters.FILE_BLOCK_SIZE));
    }

    public HtmlRenderer(String filename) throws IOException {
        super(new LazyRenderer(filename));
    }

    /**
     * Lets subclasses supply their own appender as the output target.
     */
    protected HtmlRenderer(Appender appender) {
        super(appender);
    }

    public HtmlRenderer a(String href, String text) {
        return a(null, href, text);
    }

    /**
     * If attributes already mention href anywhere, in any case, they are used unchanged and the
     * href argument is ignored. Otherwise href='...' is appended, or becomes the whole string when
     * attributes is null. Example: "class=x" with "page" gives "class=x href='page'". Values are
     * inserted as given between single quotes.
     */
    public HtmlRenderer a(String attributes, String href, String text) {
        if (attributes == null)
            attributes = "href='" + href + "'";
        else
            if (attributes.toLowerCase().indexOf("href") == -1)
                attributes = attributes + " href='" + href + "'";

        startTag("a", attributes, false);
        text(text, false);
        return (HtmlRenderer)endTag("a");
    }

    public HtmlRenderer img(String src) {
        return img(src, null);
    }

    /**
     * Any attribute text containing "border", in any case, suppresses the default border=0. src
     * always comes last, so img("a.gif", "alt=x") yields "alt=x border=0 src='a.gif'".
     */
    public HtmlRenderer img(String src, String attributes) {
        if (attributes == null)
            attributes = " border=0 ";
        else
            if (attributes.toLowerCase().indexOf("border") == -1)
                attributes = attributes + " border=0 ";

        attributes = attributes + " src='" + src + "'";

        startTag("img", attributes);
        return this;
    }

    /** Starts a TABLE tag with border=0 attribute as default */
    public HtmlRenderer startTable() {
        return startTable("border=0");
    }

    public HtmlRenderer startTable(String attributes) {
        return (HtmlRenderer)startTag("TABLE", attributes);
    }

    public HtmlRenderer endTable() {
        return (HtmlRenderer)endTag("TABLE");
    }

    public HtmlRenderer startTH() {
        return startTH(null);
    }

    public HtmlRenderer startTH(String attributes) {
        return (HtmlRenderer)startTag("TH", attributes);
    }

    public HtmlRenderer endTH() {
        return (HtmlRenderer)endTag("TH");
    }

    public HtmlRenderer th(String text) {
        return th(null, text);
    }

    public HtmlRenderer th(String attributes, String text) {
        return (HtmlRenderer)tag("TH", attributes, text);
    }

    public HtmlRenderer startTR() {
        return (HtmlRenderer)startTag("TR");
    }

    public HtmlRenderer startTR(String attributes) {
        return (HtmlRenderer)startTag("TR", attributes);
    }

    public HtmlRenderer endTR() {
        return (HtmlRenderer)endTag("TR");
    }

    public HtmlRenderer startTD() {
        return startTD(null);
    }

    public HtmlRenderer startTD(String attributes) {
        return (HtmlRenderer)startTag("TD", attributes, false);
    }

    public HtmlRenderer endTD() {
        return (HtmlRenderer)endTag("TD");
    }

    public HtmlRenderer td(String text) {
        return td(null, text);
    }

    public HtmlRenderer td(String attributes, String text) {
        return (HtmlRenderer)tag("TD", attributes, text, false);
    }

    public HtmlRenderer hr(String attributes) {
        return (HtmlRenderer)startTag("HR", attributes, false);
    }

    /**
     * Attributes are written in a fixed order: name, then value when not null, size and maxLength
     * only when positive, then the caller's attributes, then DISABLED. Example: input("qty", null,
     * 5, 0, true, null) yields name='qty' size=5 DISABLED.
     */
    public HtmlRenderer input(String name, String value, int size, int max, boolean disabled, String attributes) {
        StringBuffer attribs = new StringBuffer();
        attribs.append("name='").append(name).append("'");
        if (value != null)
            attribs.append(" value='").append(value).append("'");
        if (size > 0)
            attribs.append(" size=").append(size);
        if (max > 0)
            attribs.append(" maxLength=").append(max);
        if (attributes != null)
            attribs.append(" ").append(attributes);
        if (disabled)
            attribs.append(" DISABLED");

        return (HtmlRenderer)startTag("INPUT", attribs.toString(), false);
    }

    /**
     * These overloads fill in disabled=false and/or attributes=null, then delegate to the full
     * input method.
     */
    public HtmlRenderer input(String name, String value, int size, int max, String attributes) {
        return input(name, value, size, max, false, attributes);
    }

    public HtmlRenderer input(String name, String value, int size, int max, boolean disabled) {
        return input(name, value, size, max, disabled, null);
    }

    public HtmlRenderer input(String name, String value, int size, int max) {
        return input(name, value, size, max, false, null);
    }

    public HtmlRenderer inputHidden(String name, String value) {
        return inputHidden(name, value, null);
    }

    /**
     * A null attributes string becomes empty, so type='hidden' leads. A null value omits the value
     * attribute entirely.
     */
    public HtmlRenderer inputHidden(String name, String value, String attributes) {
        StringBuffer attributesBuffer = new StringBuffer(attributes != null ? attributes : "");

        attributesBuffer.append(" type='hidden'");
        attributesBuffer.append(" name='").append(name).append("'");
        if (value != null)
            attributesBuffer.append(" value='").append(value).append("'");

        return (HtmlRenderer)startTag("INPUT", attributesBuffer.toString());
    }

    public HtmlRenderer inputButton(String label, String onclick) {
        return inputButton(label, onclick, null);
    }

    /**
     * Label and onclick are written unconditionally, each between single quotes. The caller's
     * attributes follow them.
     */
    public HtmlRenderer inputButton(String label, String onclick, String attributes) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" type='button'");
        buffer.append(" value='").append(label).append("'");
        buffer.append(" onclick='").append(onclick).append("'");
        if (attributes != null)
            buffer.append(" ").append(attributes);
        return (HtmlRenderer)startTag("INPUT", buffer.toString());
    }

    public HtmlRenderer inputCheckBox(String name, boolean checked) {
        return inputCheckBox(name, checked, false, null);
    }

    public HtmlRenderer inputCheckBox(String name, boolean checked, String checkedValue) {
        return inputCheckBox(name, checked, false, checkedValue);
    }

    public HtmlRenderer inputCheckBox(String name, boolean checked, boolean disabled) {
        return inputCheckBox(name, checked, disabled, null);
    }

    public HtmlRenderer inputCheckBox(String name, boolean checked, boolean disabled, String checkedValue) {
        return inputCheckBox(name, checked, disabled, checkedValue, null);
    }

    /**
     * The order is: caller attributes, type, name, CHECKED, DISABLED, then value. Without
     * checkedValue no value attribute is written.
     */
    public HtmlRenderer inputCheckBox(String name, boolean checked, boolean disabled, String checkedValue, String attributes) {
        StringBuffer attributesBuffer = new StringBuffer(attributes != null ? attributes : "");
        attributesBuffer.append(" type='checkbox'");
        attributesBuffer.append(" name='").append(name).append("'");
        if (checked)
            attributesBuffer.append(" CHECKED");
        if (disabled)
            attributesBuffer.append(" DISABLED");
        if (checkedValue != null)
            attributesBuffer.append(" value='").append(checkedValue).append("'");
        return (HtmlRenderer)startTag("INPUT", attributesBuffer.toString());
    }

    public HtmlRenderer startSelect(String name) {
        return startSelect(name, null);
    }

    /**
     * The name attribute always comes first; the caller's attributes are appended after a space.
     */
    public HtmlRenderer startSelect(String name, String attributes) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("name='").append(name).append("'");
        if (attributes != null)
            buffer.append(" ").append(attributes);
        return (HtmlRenderer)startTag("SELECT", buffer.toString());
    }

    public HtmlRenderer option(String name, String value) {
        return option(name, value, false);
    }

    /**
     * name becomes the visible option text and value fills the value attribute. selected adds the
     * bare selected keyword. This method returns this directly instead of casting tag's result.
     */
    public HtmlRenderer option(String name, String value, boolean selected) {
        StringBuffer attributes = new StringBuffer();

        attributes.append("value='").append(value).append("'");
        if (selected)
            attributes.append(" selected");

        tag("OPTION", attributes.toString(), name, false);
        return this;
    }

    public HtmlRenderer endSelect() {
        return (HtmlRenderer)endTag("SELECT");
    }

    /**
     * Renders html select structure (select +options + endSelect)
     */
    public HtmlRenderer select(String name, List options) {
        return select(name, null, options);
    }

    /**
     * Across these overloads, missing attributes default to null, a missing selection to index -1,
     * and a missing empty flag to true.
     */
    public HtmlRenderer select(String name, List options, boolean empty) {
        return select(name, null, options, empty);
    }

    public HtmlRenderer select(String name, List options, String selected) {
        return select(name, null, options, selected, true);
    }

    public HtmlRenderer select(String name, List options, int selected) {
        return select(name, null, options, selected, true);
    }

    public HtmlRenderer select(String name, List options, String selected, boolean empty) {
        return select(name, null, options, selected, empty);
    }

    public HtmlRenderer select(String name, List options, int selected, boolean empty) {
        return select(name, null, options, selected, empty);
    }

    public HtmlRenderer select(String name, String attributes, List options) {
        return select(name, attributes, options, -1, true);
    }

    public HtmlRenderer select(String name, String attributes, List options, boolean empty) {
        return select(name, attributes, options, -1, empty);
    }

    public HtmlRenderer select(String name, String attributes, List options, String selected) {
        return select(name, attributes, options, selected, true);
    }

    public HtmlRenderer select(String name, String attributes, List options, int selected) {
        return select(name, attributes, options, selected, true);
    }

    /**
     * This is a linear search over all options. If several options share the selected value, the
     * last match wins; no match, or a null selected, leaves -1. Each getValue() must be non-null,
     * because equals is called on it. Example: values A, B, A with selected "A" gives index 2.
     */
    public HtmlRenderer select(String name, String attributes, List options, String selected, boolean empty) {
        int sel = -1;
        for (int i = 0; i < options.size(); i++) {
            Option option = (Option)options.get(i);
            if (option.getValue().equals(selected))
                sel = i;
        }

        return select(name, attributes, options, sel, empty);
    }

    /**
     * With empty true, a blank option is written first and is marked selected only when selected
     * is -1. List entries are compared against positions 0..n-1, so index 0 is the first list
     * entry, not the blank one. An index outside that range selects nothing.
     */
    public HtmlRenderer select(String name, String attributes, List options, int selected, boolean empty) {
        startSelect(name, attributes);
        if (empty)
            option("", "", selected == -1); // Empty option for no selection
        for (int i = 0; i < options.size(); i++) {
            Option option = (Option)options.get(i);
            option(option.getDescr(), option.getValue(), selected >= 0 && selected == i);
        }

        endSelect();

        return this;
    }

    /*
     * Esta função substitui os caracteres especiais latinos pelo respectivo
     * código para visualização correcta num navegador. Não substitui os
     * caracteres especiais de html (comando html). Ver syntax em
     * StringUtil.toHtml .
     */
    public static String toHtml(String ascii) {
        return toHtml(ascii, false);
    }

    /**
     * Esta função substitui os caracteres especiais latinos pelo respectivo
     * código para visualização correcta num navegador. Ver syntax em
     * StringUtil.toHtml .
     * 
     * @param replaceHtmlSpecialChars
     *            Se for <b>verdadeiro</b> então substitui também os
     *            caracteres especiais de html, se <b>falso</b> não o faz.
     */
    public static String toHtml(String ascii, boolean replaceHtmlSpecialChars) {
        return StringUtil.toHtml(ascii, replaceHtmlSpecialChars);
    }
}
