/*
 * Builds HTML calendars and event listings from a CalendarioEvents source, using the HtmlRenderer
 * tag methods. Each public render method appends markup and returns the result of reset.
 * addCalendario draws one month grid with weeks starting on Monday and a header holding previous
 * and next month links. Each day gets a cell whose CSS class depends on events, non-working days,
 * the current week and today. Days with events link to the month page, anchored at the day, and
 * every month link points to calendario.jsp with a yyyy-MM parameter.
 */
package pt.opensoft.html;

import java.util.Iterator;
import java.util.List;

import pt.opensoft.calendar.Holiday;
import pt.opensoft.text.StringAppender;
import pt.opensoft.util.DateTime;

public class CalendarioRenderer extends HtmlRenderer {
  protected String previousMonthImage = "<img src='/images/calendario-previous-month.gif' border=0>";
  protected String nextMonthImage = "<img src='/images/calendario-next-month.gif' border=0>";
  protected CalendarioEvents events = null;

  public CalendarioRenderer(CalendarioEvents events) {
    if(events == null)
      throw new NullPointerException("events cannot be null");
    this.events = events;
  }

  public String render() {
    return render(new DateTime());
  }

  public String render(DateTime month) {
    addCalendario(month);
    return reset();
  }

  public String renderYear(int year) {
    startTable("border=0 cellspacing=0 cellpadding=0 width='100%'");
    startTR();

    // Months are zero-based here, as the 0 to 11 loops show. The loop ends when adding a month
    // rolls into the next year.
    DateTime month = new DateTime(year, 0, 1);
    while(month.getYear() == year) {
      startTD("align=center valign=top");
      addCalendario(month);
      endTD();

      // Months 2, 5, 8 and 11 close a row, giving four rows of three months.
      if(month.getMonth() % 3 == 2) {
        endTR();
        startTR();
      }

      month.addMonths(1);
    }

    endTR();
    endTable();

    return reset();
  }

  public String renderMonthLinksBefore(DateTime month) {
    DateTime aux = new DateTime(month);
    // One copy is reused for each earlier month of the same year, so the passed DateTime is never
    // changed.
    for(int i=0; i<month.getMonth(); i++) {
      aux.setMonth(i);
      a("class=bL", getMonthHRef(aux), aux.getMonthName());
      text("<br>");
    }

    return reset();
  }

  public String renderMonthLinksAfter(DateTime month) {
    DateTime aux = new DateTime(month);
    for(int i=month.getMonth()+1; i<=11; i++) {
      aux.setMonth(i);
      a("class=bL", getMonthHRef(aux), aux.getMonthName());
      text("<br>");
    }

    return reset();
  }

  public String renderEnvents(DateTime month) {
    if(!events.containsMonth(month)){
      text("<div align=center><center><p>N\u00e3o existem eventos definidos para este m\u00eas.</p></center></div>");
      return reset();
    }

    startTable("border=0 cellpadding=0 cellspacing=2");
    th("class=calLH", "Dia");
    th("class=calLH", "Evento");

    DateTime day = new DateTime(month);
    // Only days with events get a row. The anchor is named by the two-digit day, which matches the
    // #dd fragment built by getMonthDayHRef.
    for(int i=0; i<month.getMonthDays(); i++) {
      day.setDay(i+1);
      if(events.contains(day)) {
        startTR();

        String dayName = day.format("dd");
        td("class=calLV align=center valign=top", "<a name='" + dayName + "'>" + dayName + "</a>");

        startTD("class=calLV align=left valign=top");
        List dayEvents = events.getEvents(day);
        for(int j=0; j<dayEvents.size(); j++) {
          String text = (String)dayEvents.get(j);
          if(j>0) append("<br>");
          append(text);
        }
        endTD();

        endTR();
      }
    }

    endTable();

    return reset();
  }

  protected void addCalendario(DateTime month) {
    DateTime today = new DateTime();

    startTable("border=0 class=cal cellpadding=2 cellspacing=2");
    addHeader(month);

    // The month is copied before setDay, so the caller's DateTime keeps its day.
    month = new DateTime(month);
    month.setDay(1);

    // column of the first day, with weeks starting on Monday
    int dayOfWeek = (month.getWeekDay()-2+7)%7;

    // The column is shifted by 2: a getWeekDay of 2 lands in column 0 under "seg", and 1 wraps to
    // column 6 under "dom".
    startTR();
    // Blank cells, passed as day -1, pad the first row up to the first day's column.
    if(dayOfWeek > 0) {
      for(int i=0; i<dayOfWeek; i++) {
        addDay(today, month, -1, i);
      }
    }

    addDay(today, month, 1, dayOfWeek);
    for(int i=2; i<=month.getMonthDays(); i++) {
      month.setDay(i);
      dayOfWeek = (dayOfWeek+1)%7;
      // When the column wraps to 0 a new row starts, so each row holds seven cells.
      if(dayOfWeek==0) endTR();
      if(dayOfWeek==0) startTR();
      addDay(today, month, i, dayOfWeek);
    }

    // Trailing blanks fill the last row. If the month ends in column 6, none are added.
    for(int i=dayOfWeek+1; i<7; i++) {
      addDay(today, month, -1, i);
    }

    endTR();
    endTable();
  }

  protected void addHeader(DateTime month) {
    startTR();
    startTH("colspan=7 class=cal");
    startTable("border=0 width='100%' class=cal cellpadding=0 cellspacing=2");

    startTR();
    startTH("class=cal");
    addPreviousMonthLink(month);
    endTH();
    startTH("class=cal align=left");
    addMonthLink(month, month.getMonthName());
    endTH();
    startTH("class=cal align=right");
    addMonthLink(month, month.format("MM.yyyy"));
    endTH();
    startTH("class=cal");
    addNextMonthLink(month);
    endTH();
    endTR();

    endTable();
    endTH();
    endTR();

    startTR();
    td("class=calH", "seg");
    td("class=calH", "ter");
    td("class=calH", "qua");
    td("class=calH", "qui");
    td("class=calH", "sex");
    td("class=calHW", "s\u00e1b");
    td("class=calHW", "dom");
    endTR();
  }

  protected void addPreviousMonthLink(DateTime month) {
    // addMonths works on a copy, so the header's month is unchanged.
    DateTime previousMonth = new DateTime(month).addMonths(-1);
    addMonthLink(previousMonth, previousMonthImage);
  }

  protected void addNextMonthLink(DateTime month) {
    DateTime nextMonth = new DateTime(month).addMonths(1);
    addMonthLink(nextMonth, nextMonthImage);
  }

  protected void addMonthLink(DateTime month) {
    addMonthLink(month, month.getMonthName());
  }

  protected void addMonthLink(DateTime month, String content) {
    StringAppender attributes = new StringAppender();
    attributes.append("class='calE' href='");
    attributes.append(getMonthHRef(month));
    attributes.append("'");

    startTag("A", attributes.toString(), false);
    text(content, false);
    endTag("A", false);
  }

  protected void addDay(DateTime today, DateTime monthDay, int day, int weekDay) {
    String style = "class=" + getCSSClassName(today, monthDay, day, weekDay);
    startTD(style);

    // Day -1 marks a padding cell outside the month and shows only a non-breaking space.
    if(day == -1) {
      text("&nbsp;", false);
    }
    else {
      if(events.contains(monthDay)) {
        addDayLink(monthDay);
      }
      else
      {
        // Carnaval is tested before other holidays, so a day that is both shows C; the span title
        // carries the holiday names.
        if (monthDay.isCarnaval())
        {
        	text("<span title='" + getHolidayNames(monthDay) + "'>C</span>", false);
        }
        else if (monthDay.isHoliday()) {
        	text("<span title='" + getHolidayNames(monthDay) + "'>F</span>", false);
        }
        else
        {
            text(String.valueOf(day), false);
        }
      }
    }

    endTD();
  }    

  private String getHolidayNames(DateTime date) {
	// Names are joined with " e ", so two holidays give "first e second".
	List holidays = date.getHolidays();
	StringBuffer buffer = new StringBuffer();
	Iterator iterator = holidays.iterator();
	while (iterator.hasNext()) {
		Holiday holiday = (Holiday) iterator.next();
		if (buffer.length()>0)
			buffer.append(" e ");
		buffer.append(holiday.getName());
	}
	return buffer.toString();
}

protected String getCSSClassName(DateTime today, DateTime monthDay, int day, int weekDay) {
    // For padding cells only the column matters: 0 to 4 are weekdays and 5 to 6 the weekend.
    // Variants with Week or CW mark today's week, and a T suffix marks today itself.
    if(day == -1) {
      if(weekDay < 5) {
        if(monthDay.isSameWeek(today))
          return("calCWeek");

        return("cal");
      }

      if(monthDay.isSameWeek(today))
        return("calCW");

      return("calW");
    }

    // An event day takes the calE class ahead of the non-working and current-week styles.
    if(events.contains(monthDay))
      return("calE");

    if(monthDay.isNonWorkingDay()){
      if(monthDay.isSameWeek(today)) {
        if(monthDay.isSameDay(today))
          return("calCWT");

        return("calCW");
      }

      return("calW");
    }

    if(monthDay.isSameWeek(today)) {
      if(today.isSameDay(monthDay))
        return("calCWeekT");

      return("calCWeek");
    }

    return("cal");
  }

  protected void addDayLink(DateTime monthDay) {
  	  // a() writes the href attribute itself from the plain URL.
  	  String href = getMonthDayHRef(monthDay);
	  // The C and F precedence is the same as in addDay, but here the letter links to the day's
	  // anchor.
	  if (monthDay.isCarnaval())
	  	  a("title='"+ getHolidayNames(monthDay)+"'", href, "C");
	  else if (monthDay.isHoliday())
		  a("title='"+ getHolidayNames(monthDay)+"'", href, "F");
	  else
		  a(href, String.valueOf(monthDay.getDay()));
  }

  protected String getMonthHRef(DateTime month) {
    return "/calendario.jsp?month=" + month.format("yyyy-MM");
  }

  protected String getMonthDayHRef(DateTime monthDay) {
    return getMonthHRef(monthDay) + "#" + monthDay.format("dd");
  }
}
