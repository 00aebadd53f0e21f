/*
 * Loads dated events from an XML file and indexes them for calendar lookups. load reads each
 * "event" child of the root and skips any that lack a date attribute. It files the date under its
 * limit attribute, if there is one, and passes the element's serialized content to addEvent.
 * addEvent keeps three kinds of key in one map: a year maps to its months, a month to its dates,
 * and a date to its texts. reload clears both maps and loads again, and wasModified compares the
 * stored modification time with the current one.
 */
package pt.opensoft.html;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import pt.opensoft.io.ResourceLoader;
import pt.opensoft.io.ResourceNotFoundException;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.DateTime;

public class CalendarioEvents {
  private final static String DEFAULT_ENCODING = "ISO8859_1";
  protected Logger logger = Logger.getDefault();
  protected Map events;
  protected Map limits;
  protected XMLOutputter outputter;
  protected File file;
  protected long lastModified;

  public CalendarioEvents() {
    this("calendario.xml");
  }

  public CalendarioEvents(String filename) {
    this(new File(filename));
  }

  public CalendarioEvents(File file) {
    this.file = file;
    load();
  }

  public void addEvent(String date, String text) {
    if(events == null) events = new Hashtable();

    // The date must have the form yyyy-MM-dd: its first 4 characters become the year key, its
    // first 7 the month key, and the whole string the day key.
    String year = date.substring(0, "yyyy".length());
    String month = date.substring(0, "yyyy-MM".length());

    List perYearEvents = (List)events.get(year);
    if(perYearEvents == null){
      perYearEvents = new ArrayList();
      events.put(year, perYearEvents);
    }

    // Months and dates are listed once each, in first-seen order. Texts are appended even when
    // repeated, so a date given twice gets two entries.
    if(!perYearEvents.contains(month))
      perYearEvents.add(month);

    List perMonthEvents = (List)events.get(month);
    if(perMonthEvents == null){
      perMonthEvents = new ArrayList();
      events.put(month, perMonthEvents);
    }
    
    if(!perMonthEvents.contains(date))
      perMonthEvents.add(date);

    List perDayEvents = (List)events.get(date);
    if(perDayEvents == null){
      perDayEvents = new ArrayList();
      events.put(date, perDayEvents);
    }
    
    perDayEvents.add(text);
  }

  public boolean contains(DateTime date) {
    if(events == null) return false;
    if(date == null) return false;
    return events.containsKey(date.format("yyyy-MM-dd"));
  }

  public boolean contains(String date) {
    // All three key levels share one map, so a year or month string passed here also matches.
    if(events == null) return false;
    if(date == null) return false;
    return events.containsKey(date);
  }

  public boolean containsMonth(DateTime month) {
    if(events == null) return false;
    if(month == null) return false;
    return events.containsKey(month.format("yyyy-MM"));
  }

  public boolean containsMonth(String month) {
    if(events == null) return false;
    if(month == null) return false;
    return events.containsKey(month);
  }

  protected String contentToString(Element element) {
    // The outputter is created once and reused; it writes element content with an empty indent, no
    // added newlines and ISO8859_1 encoding.
    if(outputter == null)
      outputter = new XMLOutputter("", false, DEFAULT_ENCODING);

    try {
      StringWriter writer = new StringWriter();
      try {
        outputter.outputElementContent(element, writer);
        return writer.toString().trim();
      }
      finally {
        writer.close();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public List getEvents(DateTime date) {
    // date is formatted directly, so it must not be null once events exist.
    if(events == null) return null;
    return getEvents(date.format("yyyy-MM-dd"));
  }

  public List getEvents(String date) {
    if(events == null) return null;
    return (List)events.get(date);
  }

  public List getMonthEvents(String month) {
    if(events == null) return null;
    return (List)events.get(month);
  }

  protected void load() {
    // The time is recorded before parsing, so after a failed parse wasModified still reports false
    // until the file changes again.
    lastModified = ResourceLoader.lastModified(file);

    Document root;
    SAXBuilder builder = new SAXBuilder();

    try {
      root = builder.build(ResourceLoader.getResourceStream(file));
    }
    catch(JDOMException e) {
      logger.error("unable to parse xml", e);
      return;
    }
    catch(ResourceNotFoundException e) {
      logger.warning("file not found: " + file);
      return;
    }
    catch(IOException e) {
      logger.error("unable to read xml", e);
      return;
    }

    List list = root.getRootElement().getChildren("event");
    for(int i=0; i<list.size(); i++) {
      Element element = (Element)list.get(i);
      Attribute dateAttr = element.getAttribute("date");
      String date = (dateAttr != null) ? dateAttr.getValue() : null;
      if(date == null) continue;

      Attribute attr = element.getAttribute("limit");
      String limit = (attr != null) ? attr.getValue() : null;

      // limits maps each limit value to the dates that carry it, in file order, with one entry per
      // event.
      if(limit != null) {
        if(limits == null) limits = new HashMap();
        List localLimits = (List)limits.get(limit);
        if(localLimits == null){
          localLimits = new ArrayList();
          limits.put(limit, localLimits);
        }

        localLimits.add(date);
      }

      String text = contentToString(element);
      addEvent(date, text);
    }
  }

  public void reload() {
    // The maps are cleared rather than dropped, so references already returned by getEvents or
    // getLimits see the reload.
    if(events != null) events.clear();
    if(limits != null) limits.clear();
    load();
  }

  public void setLogger(Logger logger) {
    this.logger = logger;
  }

  public boolean wasModified() {
    return lastModified != ResourceLoader.lastModified(file);
  }

  public List getLimits(String limit) {
    if(limits == null) return null;
    return (List)limits.get(limit);
  }
}
