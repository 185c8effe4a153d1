/*
 * Shows a countdown to a moment set by applet parameters, as years, months, days, hours, minutes
 * and seconds in six equal columns. init sets the background colour and starts a PrimeThread that
 * calls docalc about every 500 ms, while paint draws the caption and column labels and then calls
 * docalc itself. docalc and paint are synchronized on the applet, so the thread and the paint path
 * take turns on the shared count and clear* fields. The clear* fields keep the last drawn values
 * so dopaint can overdraw them in the background colour before the new digits go on. A mouse press
 * opens a fixed page in a new window.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class webcount2000 extends Applet implements MouseListener
{
	/**
	 * The clear* fields hold the values drawn on the previous pass, with -1 meaning nothing drawn
	 * yet; clearpassed holds that pass's passedend flag.
	 */
	int clearyears=-1,clearmonths=-1,cleardays=-1,clearhours=-1,clearminutes=-1,clearseconds=-1,clearpassed,
	years,months,days,hours,minutes,seconds;	
	Color background;
	PrimeThread thread;

	/**
	 * Works out the time left until the date given by the end* parameters and redraws the counter
	 * digits. It is called from paint and about every 500 ms from PrimeThread, one caller at a time.
	 */
	synchronized void docalc(Graphics g)
	{
		double width,height,cellwidth,cellheight;
		Dimension mysize = getSize();
		width = mysize.width;
		height = mysize.height;
		// The area is split into six columns and three rows: a 300 by 90 applet gives 50 by 30
		// cells, so labels sit on baseline 60 and digits on baseline 90.
		cellwidth = width/6;
		cellheight = height/3;

		// endmillisecond stays 0, so the target is always the start of the end second.
		int endyear,endmonth,endday,endhour,endminute,endsecond,endmillisecond=0;
		int nowyear,nowmonth,nowday,nowhour,nowminute,nowsecond,nowmillisecond;
		int passedend = 0;
		Calendar rightnow = new GregorianCalendar();
		rightnow.setTime(new Date());
		nowyear = rightnow.get(Calendar.YEAR);
		nowmonth = rightnow.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so it is raised to 1..12 to match the endmonth parameter.
		nowmonth++;
		nowday = rightnow.get(Calendar.DAY_OF_MONTH);
		nowhour = rightnow.get(Calendar.HOUR_OF_DAY);
		nowminute = rightnow.get(Calendar.MINUTE);
		nowsecond = rightnow.get(Calendar.SECOND);
		nowmillisecond = rightnow.get(Calendar.MILLISECOND);
		// Every parameter is parsed again on each call; a missing or non-numeric value throws
		// NumberFormatException out of docalc.
		endyear = Integer.parseInt(getParameter("endyear"));
		endmonth = Integer.parseInt(getParameter("endmonth"));
		endday = Integer.parseInt(getParameter("endday"));
		endhour = Integer.parseInt(getParameter("endhour"));
		endminute = Integer.parseInt(getParameter("endmin"));
		endsecond = Integer.parseInt(getParameter("endsec"));

		// years starts as the difference in calendar years and drops by one when the rest of now
		// (month down to millisecond) is at or past the end's; if years is already 0 at that
		// point, passedend is set instead. Example: difference 3, now month 7, end month 5 gives
		// 2.
		this.years = endyear - nowyear;
		if (nowyear>endyear)
			passedend=1;
		if (nowmonth>endmonth)
		{
			if (this.years==0)
				passedend=1;
			else
				this.years--;
		}
		else if (nowmonth==endmonth)
		{
			if (nowday>endday)
			{
				if (this.years==0)
					passedend=1;
				else
					this.years--;
			}		
			else
			if (nowday==endday)
			{
				if (nowhour > endhour)
				{
					if (this.years==0)
						passedend=1;
					else
						this.years--;
				}		
				else
				if (nowhour == endhour)
				{
					if (nowminute>endminute)
					{
						if (this.years==0)
							passedend=1;
						else
							this.years--;
					}
					else
					if (nowminute==endminute)
					{
						if (nowsecond > endsecond)
						{					
							if (this.years==0)
								passedend=1;
							else
								this.years--;
						}
						else
						if ((nowsecond==endsecond) && (nowmillisecond>=endmillisecond))
						{
							if (this.years==0)
								passedend=1;
							else
								this.years--;
						}
					}
				}
			}			
		}

		// Adding 12 before the modulo keeps the result in 0..11: end month 3 and now month 10 give
		// (12+3-10)%12 = 5, which then wraps down by one if now's day through millisecond is at or
		// past the end's.
		this.months = (12+endmonth-nowmonth)%12;
		if (nowday>endday)
			this.months = mydec(this.months,12);
		else
		if (nowday==endday)
		{
			if (nowhour > endhour)
				this.months = mydec(this.months,12);
			else if (nowhour==endhour)
			{
				if (nowminute>endminute)
					this.months = mydec(this.months,12);
				else
					if (nowminute==endminute)
					{
						if (nowsecond>endsecond)
							this.months = mydec(this.months,12);
						else
						if ((nowsecond==endsecond) && (nowmillisecond>=endmillisecond))
							this.months = mydec(this.months,12);
					}
			}
		}

		int maxdays;
		// maxdays is the length of the current month, with February taking 29 days when the year
		// divides by 4.
		if ((nowmonth==1)||(nowmonth==3)||(nowmonth==5)||(nowmonth==7)||(nowmonth==8)||(nowmonth==10)||(nowmonth==12))
			maxdays=31;
		else if (nowmonth == 2)
		{
			if ((nowyear % 4)!=0)
				maxdays=28;
			else
				maxdays=29;
		}
		else
			maxdays=30;

		// With maxdays 30, endday 5 and nowday 20 this gives (30+5-20)%30 = 15 before the
		// time-of-day check.
		this.days = (maxdays+endday-nowday)%maxdays;
		if (nowhour > endhour)
			this.days=mydec(this.days,maxdays);
		else
		if (nowhour==endhour)
		{
			if (nowminute>endminute)
				this.days = mydec(this.days,maxdays);
			else
				if (nowminute==endminute)
				{
					if (nowsecond>endsecond)
						this.days = mydec(this.days,maxdays);
					else
					if ((nowsecond==endsecond) && (nowmillisecond>=endmillisecond))
						this.days = mydec(this.days,maxdays);
				}		
		}

		// End hour 8 and now hour 20 give (24+8-20)%24 = 12.
		this.hours = (24+endhour-nowhour)%24;
		if (nowminute>endminute)
			this.hours = mydec(this.hours,24);
		else
		if (nowminute==endminute)
		{
			if (nowsecond>endsecond)
				this.hours = mydec(this.hours,24);
			else
			if ((nowsecond==endsecond) && (nowmillisecond>=endmillisecond))
				this.hours = mydec(this.hours,24);
		}

		this.minutes = (60+endminute-nowminute)%60;
		if (nowsecond>endsecond)
			this.minutes = mydec(this.minutes,60);
		else
		if ((nowsecond==endsecond) && (nowmillisecond >= endmillisecond))
			this.minutes = mydec(this.minutes,60);

		// Since endmillisecond is 0, the test below holds on every call, so seconds is always one
		// less than the raw difference: end 10, now 40 gives 30, then 29.
		this.seconds = (60+endsecond-nowsecond)%60;
		if (nowmillisecond>=endmillisecond)
			this.seconds = mydec(this.seconds,60);

		// erase the previously drawn values with the background colour, then draw the new ones
		dopaint(g,this.background,cellwidth,cellheight,clearyears,clearmonths,cleardays,clearhours,clearminutes,clearseconds,clearpassed);
		// The counter colour is rebuilt from its three parameters on every call.
		dopaint(g,new Color(Integer.parseInt(getParameter("counterred")),Integer.parseInt(getParameter("countergreen")),Integer.parseInt(getParameter("counterblue"))),cellwidth,cellheight,this.years,this.months,this.days,this.hours,this.minutes,this.seconds,passedend);

		// Storing the shown values lets the next pass erase exactly these digits.
		this.clearyears = this.years;
		this.clearmonths = this.months;
		this.cleardays = this.days;
		this.clearhours = this.hours;
		this.clearminutes = this.minutes;
		this.clearseconds = this.seconds;
		this.clearpassed = passedend;
	}

	// decrement, wrapping from 0 to modulus-1
	int mydec(int changeme,int modulus)
	{
		// Example: mydec(0,12) gives 11 and mydec(5,12) gives 4.
		if (changeme == 0)
			changeme = modulus-1;
		else
			changeme--;
		return(changeme);
	}

	/**
	 * Each column is drawn only when its field (this.years and so on, not the argument) differs
	 * from the matching clear* field, so both the erase and draw passes skip columns that did not
	 * change. When passedend is 1 every column shows 0.
	 */
	void dopaint(Graphics g,Color c,double cellwidth,double cellheight,
		int years,int months,int days,int hours,int minutes,int seconds,int passedend)
	{
		String yearstring,monthstring,daystring,hourstring,minutestring,secondstring;
		// The font is rebuilt from the counterfont and countersize parameters on every call.
		Font counterfont = new Font(getParameter("counterfont"),Font.PLAIN,Integer.parseInt(getParameter("countersize")));
		g.setColor(c);
		g.setFont(counterfont);
		FontMetrics counterfm = g.getFontMetrics(counterfont);		
		if (passedend == 1)					
			years = 0;
		yearstring = Integer.toString(years);
		// Years are padded to at least one digit, the other columns to two, so 7 minutes shows as
		// "07".
		while (yearstring.length()<1)
			yearstring = Character.toString('0') + yearstring;
		if (this.years != this.clearyears)
			g.drawString(yearstring,((int)cellwidth-counterfm.stringWidth(yearstring))/2,(int)cellheight*3);

		if (passedend == 1)
			months = 0;
		monthstring = Integer.toString(months);
		while (monthstring.length()<2)
			monthstring = Character.toString('0') + monthstring;
		if (this.months != this.clearmonths)
			g.drawString(monthstring,(int)cellwidth+((int)cellwidth-counterfm.stringWidth(monthstring))/2,(int)cellheight*3);

		if (passedend == 1)
			days = 0;
		daystring = Integer.toString(days);
		while (daystring.length()<2)
			daystring = Character.toString('0') + daystring;
		if (this.days != this.cleardays)
			g.drawString(daystring,(int)cellwidth*2+((int)cellwidth-counterfm.stringWidth(daystring))/2,(int)cellheight*3);

		if (passedend == 1)
			hours = 0;
		hourstring = Integer.toString(hours);
		while (hourstring.length()<2)
			hourstring = Character.toString('0') + hourstring;
		if (this.hours != this.clearhours)
			g.drawString(hourstring,(int)cellwidth*3+((int)cellwidth-counterfm.stringWidth(hourstring))/2,(int)cellheight*3);

		if (passedend == 1)
			minutes = 0;
		minutestring = Integer.toString(minutes);
		while (minutestring.length()<2)
			minutestring = Character.toString('0') + minutestring;
		if (this.minutes != this.clearminutes)
			g.drawString(minutestring,(int)cellwidth*4+((int)cellwidth-counterfm.stringWidth(minutestring))/2,(int)cellheight*3);

		if (passedend == 1)
			seconds = 0;
		secondstring = Integer.toString(seconds);		
		while (secondstring.length()<2)
			secondstring = Character.toString('0') + secondstring;
		if (this.seconds != this.clearseconds)
			g.drawString(secondstring,(int)cellwidth*5+((int)cellwidth-counterfm.stringWidth(secondstring))/2,(int)cellheight*3);
	}

	public void init()
	{
		// The background colour is kept so that docalc can erase old digits by drawing them
		// again in this colour.
		background = new Color(Integer.parseInt(getParameter("backgroundred")),Integer.parseInt(getParameter("backgroundgreen")),Integer.parseInt(getParameter("backgroundblue")));
		setBackground(background);
		addMouseListener(this);
		(thread = new PrimeThread(this,143)).start();
		repaint();
	}

	public void destroy()
	{
		// thread is null when init stopped on a bad parameter before starting it.
		if (thread != null)
			thread.interrupt();
	}

	public void mouseClicked(MouseEvent evt)
	{
	}
	public void mouseEntered(MouseEvent evt)
	{
		// The cursor becomes a hand on entry and mouseExited leaves it as it is.
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	public void mouseExited(MouseEvent evt)
	{	
	}
	public void mousePressed(MouseEvent evt)
	{
		try
		{
			// A press anywhere on the applet opens this page through the applet context in a new
			// window; a malformed URL only prints a message.
			URL link = new URL("http://www.countdown.example/");
			getAppletContext().showDocument(link,"_blank");
		}
		catch(MalformedURLException e)
		{
			System.out.println("Error");
		}
	}
	public void mouseReleased(MouseEvent evt)
	{
	}

	public synchronized void paint(Graphics g)
	{
		double width,height,cellwidth,cellheight;
		Dimension mysize = getSize();
		width = mysize.width;
		height = mysize.height;
		cellwidth = width/6;
		cellheight = height/3;
		
		String captiontext = getParameter("captiontext");		
		// The caption colour, font and size come from parameters; a bad number throws out of paint
		// before anything is drawn.
		Color c = new Color(Integer.parseInt(getParameter("captionred")),Integer.parseInt(getParameter("captiongreen")),Integer.parseInt(getParameter("captionblue")));
		Font captionfont = new Font(getParameter("captionfont"),Font.BOLD,Integer.parseInt(getParameter("captionsize")));
		g.setColor(c);
		g.setFont(captionfont);
		FontMetrics captionfm = g.getFontMetrics(captionfont);
		// The caption is centred across the full width with its baseline at one font height from
		// the top.
		g.drawString(captiontext,((int)width-captionfm.stringWidth(captiontext))/2,captionfm.getHeight());

		Font counterfont = new Font(getParameter("counterfont"),Font.PLAIN,Integer.parseInt(getParameter("countersize")));
		FontMetrics counterfm = g.getFontMetrics(counterfont);
		g.setFont(counterfont);
		// The six labels are centred in their columns on the second-row baseline, above the
		// digits.
		g.drawString("Years",( ((int)cellwidth)-counterfm.stringWidth("Years") )/2,((int)cellheight)*2);
		g.drawString("Months",((int)cellwidth)+( ((int)cellwidth)-counterfm.stringWidth("Months"))/2,((int)cellheight)*2);
		g.drawString("Days",((int)cellwidth)*2+( ((int)cellwidth)-counterfm.stringWidth("Days"))/2,((int)cellheight)*2);
		g.drawString("Hours",((int)cellwidth)*3+( ((int)cellwidth)-counterfm.stringWidth("Hours"))/2,((int)cellheight)*2);
		g.drawString("Minutes",((int)cellwidth)*4+( ((int)cellwidth)-counterfm.stringWidth("Minutes"))/2,((int)cellheight)*2);
		g.drawString("Seconds",((int)cellwidth)*5+( ((int)cellwidth)-counterfm.stringWidth("Seconds"))/2,((int)cellheight)*2);

		// Old digits are overdrawn in the background colour before the clear* fields are reset.
		dopaint(g,this.background,cellwidth,cellheight,clearyears,clearmonths,cleardays,clearhours,clearminutes,clearseconds,clearpassed);
		
		// With every clear* field at -1 the draw pass in docalc sees each column as changed, so
		// all six are redrawn after a full paint.
		this.clearyears=this.clearmonths=this.cleardays=this.clearhours=this.clearminutes=this.clearseconds=-1;
		docalc(g);
	}
	/**
	 * Refreshes the counter about every 500 ms until destroy. The minPrime value is stored but not used
	 * in run.
	 */
	static class PrimeThread extends Thread
	{
		webcount2000 applet;
		long minPrime;

		PrimeThread(webcount2000 applet,long minPrime)
		{
			this.applet = applet;
			this.minPrime=minPrime;
		}
		public void run()
		{
			while (true)
			{
				// A fresh Graphics object is fetched on every pass and disposed after it.
				Graphics g = this.applet.getGraphics();
				// docalc is synchronized, so this call waits while paint is running on the applet.
				this.applet.docalc(g);
				g.dispose();
				try
				{
					// sleep is the static Thread.sleep, pausing this thread only.
					sleep(500);
				}
				catch (InterruptedException exc)
				{
					// An interrupt, sent by destroy, ends the loop after a last repaint.
					applet.repaint();
					return;
				}
			}
		}
	}
}
