package com.MITEZA.Viewer.playback;

import com.MITEZA.Viewer.util.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Keeps the time bar's scroll position and a FileSearch per instance, and a default search window
 * (start, stop) held in static state that every instance shares. The search-time getters prefer
 * the FileSearch range when both of its ends are set and otherwise fall back to the defaults. The
 * static updaters keep the defaults between one minute and three days apart by moving the opposite
 * end. setDefaultSearchCalendar must run before anything reads the defaults, since both array
 * slots start out null.
 */
public class TimeBarShowInfo
{
    /**
     * 3 days in ms: 3 * 24 * 3600 * 1000 = 259,200,000, which still fits in int arithmetic.
     */
    public static final long    START_STOP_TIME_SPACE = 3 * 24 * 3600 * 1000;
    public static final long    ONE_MINUTE_TIME       = 60 * 1000;

    public static final int     PLAYBACK_START_STOP_DAY_SPACE = 3;
    private final static String TAG                           = "TimeBarShowInfo";

    private Calendar            mScrollCalendar       = Calendar.getInstance();;
    private final FileSearch    mFileSearch           = new FileSearch();
    /**
     * Static, so every TimeBarShowInfo reads and changes the same two calendars.
     */
    private static Calendar[]   mDefaultCalendarArray = new GregorianCalendar[2];        //第一个元素为默认开始时间，第二个为默认的结束时间

    //将滚动时间设为默认开始时间
    public void updateDefaultScrollCalendar()
    {
        // Copies the time value, so later scrolling does not alter the default start calendar.
        mScrollCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
    }
    
    public static void initDefaultCalendarArray()
    {
    }

    /**
     * @return the default start and stop calendars
     */
    private static Calendar[] getDefaultCalendarArray()
    {
        return mDefaultCalendarArray;
    }

    /**
     * The FileSearch range is used only when both ends exist, so start and stop never come from
     * different sources. The default path returns the shared static calendar itself, so changes a
     * caller makes to it alter the default.
     */
    public Calendar getSearchFileStartTime()
    {
        if (null != mFileSearch.getStartCalendar() && null != mFileSearch.getStopCalendar())
        {
            return mFileSearch.getStartCalendar();
        }

        return getDefaultCalendarArray()[0];
    }

    public Calendar getSearchFileStopTime()
    {
        if (null != mFileSearch.getStartCalendar() && null != mFileSearch.getStopCalendar())
        {
            return mFileSearch.getStopCalendar();
        }

        return getDefaultCalendarArray()[1];
    }

    /**
     * A null calendar leaves the scroll position unchanged; otherwise only the time value is
     * copied.
     */
    public void setScrollCalendarByCallBack(Calendar calBack)
    {
        if (null != calBack)
        {
            mScrollCalendar.setTimeInMillis(calBack.getTimeInMillis());
        }
    }

    public long getScrollTime()
    {
        return mScrollCalendar.getTimeInMillis();
    }

    public static void setDefaultSearchCalendar()
    {
        // The stop time is now, with current seconds kept.
        getDefaultCalendarArray()[1] = Calendar.getInstance();
        int year = getDefaultCalendarArray()[1].get(Calendar.YEAR);
        int month = getDefaultCalendarArray()[1].get(Calendar.MONTH);
        int day = getDefaultCalendarArray()[1].get(Calendar.DAY_OF_MONTH);
        int hour = getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
        int minute = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
      
        getDefaultCalendarArray()[1].set(Calendar.MONTH, month);

        getDefaultCalendarArray()[0] = Calendar.getInstance();
        //默认开始时间为当前时间的三天前, 秒数置0
        getDefaultCalendarArray()[0].set(year, month, day - PLAYBACK_START_STOP_DAY_SPACE, hour, minute, 0);

        return;
    }

    /**
     * startTime holds year, month, day, hour and minute. Month goes into Calendar.MONTH unchanged,
     * so it is zero-based here, while getDefaultSearchTime hands months out one-based.
     */
    public static void upDateDefaultSearchStartCalendar(int[] startTime)
    {
        //更新开始时间
        getDefaultCalendarArray()[0].set(Calendar.YEAR, startTime[0]);
        getDefaultCalendarArray()[0].set(Calendar.MONTH, startTime[1]);
        getDefaultCalendarArray()[0].set(Calendar.DAY_OF_MONTH, startTime[2]);
        getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY, startTime[3]);
        getDefaultCalendarArray()[0].set(Calendar.MINUTE, startTime[4]);
        getDefaultCalendarArray()[0].set(Calendar.SECOND, 0);
       
        //起止时间间隔超出范围时, 让停止时间跟随起始时间
        if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE)
        {
            getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + START_STOP_TIME_SPACE);
        }
        else if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME)
        {
            getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + ONE_MINUTE_TIME);
        }
        return;
    }

    public static void upDateDefaultSearchStopCalendar(int[] stopTime)
    {
        //设置结束时间
        getDefaultCalendarArray()[1].set(Calendar.YEAR, stopTime[0]);
        getDefaultCalendarArray()[1].set(Calendar.MONTH, stopTime[1]);
        getDefaultCalendarArray()[1].set(Calendar.DAY_OF_MONTH, stopTime[2]);
        getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY, stopTime[3]);
        getDefaultCalendarArray()[1].set(Calendar.MINUTE, stopTime[4]);
        //默认为0
        getDefaultCalendarArray()[1].set(Calendar.SECOND, 0);

        //当结束时间到成的起始相差超过三天, 需要对起始时间进行自动设置
        if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE)
        {
            getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - START_STOP_TIME_SPACE);
        }
        else if(getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME)
        {
            getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - ONE_MINUTE_TIME);
        }

        return;
    }

    /**
     * Both arguments must be non-null calendars; they receive only the time values.
     */
    public static void initDefaultCalendar(Calendar startCal, Calendar stopCal)
    {
        //仅仅做时间赋值, 不用引用, 避免其他类改动此类
        startCal.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
        stopCal.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
    }

    /**
     * Row 0 is start and row 1 is stop, each laid out as year, month, day, hour, minute. A
     * calendar MONTH of 0 comes out as 1.
     */
    public static int[][] getDefaultSearchTime()
    {
        //初始化起始时间和结束时间
        int[][] searchTimeArray = new int[2][5];
        for (int index = 0; index < 2; ++index)
        {
            searchTimeArray[index][0] = getDefaultCalendarArray()[index].get(Calendar.YEAR) ;
            
            //月份从0 开始计算
            searchTimeArray[index][1] = getDefaultCalendarArray()[index].get(Calendar.MONTH) + 1;
            searchTimeArray[index][2] = getDefaultCalendarArray()[index].get(Calendar.DAY_OF_MONTH);
            searchTimeArray[index][3] = getDefaultCalendarArray()[index].get(Calendar.HOUR_OF_DAY);
            searchTimeArray[index][4] = getDefaultCalendarArray()[index].get(Calendar.MINUTE);
        }

        return searchTimeArray;
    }

    public FileSearch getFileSearch()
    {
        return mFileSearch;
    }

    /**
     * Expects the layout of one getDefaultSearchTime row. The date and time are separated by two
     * spaces.
     */
    public static String createTimeString(int[] time)
    {
        // Gives year-month-day, then hour:minute, with month, day, hour and minute passed through
        // Utility.pad.
        return time[0] + "-" + Utility.pad(time[1]) + "-" + Utility.pad(time[2]) + "  " + Utility.pad(time[3]) + ":"
                + Utility.pad(time[4]);
    }
}
