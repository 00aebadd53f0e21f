package pt.opensoft.util;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.ValidateException;

public class PageManager
{
	public final static String PAGE_PARAMETER = "page";
	
	private int _listMax;
	private Request _request;
	
	public PageManager(Request request, int listMax)
	{
		_request = request;
		_listMax = listMax;
	}
	
	/**
	 * An absent parameter means page 1, and a non-numeric value throws ValidateException. The
	 * range is not checked here; getOffset clamps it.
	 */
	public int getPageNumber()
	{
		String pageStr = _request.getString(PAGE_PARAMETER);
		if (pageStr != null)
		{
			if (!StringUtil.isNumeric(pageStr))
			{
				throw new ValidateException(PAGE_PARAMETER, "A Página indicada é inválida: " + pageStr);
			}
			return Integer.parseInt(pageStr);
		}
		return 1;
	}
	
	public int getTotalNumberOfPages(int count)
	{
		// Ceiling division: 25 items at 10 per page gives 2 + 1 = 3 pages. _listMax must be
		// greater than zero.
		return count/_listMax + ((count%_listMax)>0?1:0);
	}
	
	public int getOffset(int page, int numberOfPages)
	{
		// The page is clamped to 1..numberOfPages (1 when there are no pages) before the offset is
		// computed. Page 3 at 10 per page gives offset 20.
		if (page < 1)
		{
			page = 1;
		}
		else
		{
			if (page > numberOfPages)
			{
				page = (numberOfPages > 0) ? numberOfPages : 1;
			}
		}
		return (page - 1) * _listMax;
	}
}
