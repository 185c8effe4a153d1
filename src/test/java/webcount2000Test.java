/*
 * Tests a countdown applet by hosting it in a proxy that serves its parameters from a map and
 * records the links it opens. Before each test the colour, font and caption parameters are filled
 * in and the size is set. Each test then sets the end moment through setEnd and calls docalc,
 * paint, init or a mouse handler. It checks the time fields, the clearpassed flag, the cursor, the
 * recorded links or the drawn pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

public class webcount2000Test
{
	/**
	 * The image size also bounds the pixel scan in the last test.
	 */
	static final int WIDTH = 540, HEIGHT = 150;
	static final Color BACKGROUND = new Color(0, 0, 64), CAPTION = new Color(255, 255, 255);

	/**
	 * The proxy reads this map on every getParameter call, so changes a test makes after setup
	 * still reach the applet.
	 */
	Map<String, String> params = new HashMap<>();
	/**
	 * Each entry is the URL and the target joined by a space.
	 */
	List<String> shown = new ArrayList<>();
	webcount2000 applet = new webcount2000();
	Graphics graphics = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB).getGraphics();

	@Before
	public void hostTheApplet()
	{
		// The colour parameters come from the constants that the pixel test compares against.
		for (Object[] colour : new Object[][] {{"background", BACKGROUND}, {"counter", Color.YELLOW}, {"caption", CAPTION}})
		{
			// Each colour becomes three parameters, such as backgroundred, backgroundgreen and
			// backgroundblue, which here hold 0, 0 and 64.
			Color value = (Color) colour[1];
			params.put(colour[0] + "red", Integer.toString(value.getRed()));
			params.put(colour[0] + "green", Integer.toString(value.getGreen()));
			params.put(colour[0] + "blue", Integer.toString(value.getBlue()));
		}
		String[] values = {"captiontext", "Countdown", "captionfont", "SansSerif", "captionsize", "24",
			"counterfont", "Monospaced", "countersize", "20"};
		for (int i = 0; i < values.length; i += 2)
			params.put(values[i], values[i + 1]);
		// The host's part: one object serves as the applet's stub and as its context.
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class}, (host, method, args) -> {
				switch (method.getName())
				{
					case "getParameter": return params.get(args[0]);
					case "getAppletContext": return host;
					case "showDocument": shown.add(args[0] + " " + args[1]); return null;
					case "isActive": return true;
					// Any other call returns null.
					default: return null;
				}
			}));
		applet.setSize(WIDTH, HEIGHT);
	}

	void setEnd(int year, int month, int day, int hour, int minute, int second)
	{
		// The month here counts from 1, so callers add 1 to Calendar.MONTH.
		int[] values = {year, month, day, hour, minute, second};
		String[] names = {"endyear", "endmonth", "endday", "endhour", "endmin", "endsec"};
		for (int i = 0; i < names.length; i++)
			params.put(names[i], Integer.toString(values[i]));
	}

	@Test
	public void countdownShowsTheTimeLeftUntilTheEndMoment()
	{
		// The end moment is now, to the second, two years on; so just under two years are left.
		Calendar now;
		// The loop repeats until docalc finished in the same second that now was read. The end
		// then lies less than one second short of two full years away, which gives 1 year, 11
		// months, the month's days minus 1, 23:59:59.
		do
		{
			now = new GregorianCalendar();
			setEnd(now.get(Calendar.YEAR) + 2, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
			applet.docalc(graphics);
		}
		while (System.currentTimeMillis() / 1000 != now.getTimeInMillis() / 1000);
		assertEquals(1, applet.years);
		assertEquals(11, applet.months);
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH) - 1, applet.days);
		assertEquals(23, applet.hours);
		assertEquals(59, applet.minutes);
		assertEquals(59, applet.seconds);
		assertEquals(0, applet.clearpassed);
	}

	@Test
	public void endPassedShowsZeros()
	{
		// January 1 of last year is already past whatever the current date.
		setEnd(new GregorianCalendar().get(Calendar.YEAR) - 1, 1, 1, 0, 0, 0);
		applet.docalc(graphics);
		assertEquals(1, applet.clearpassed);
	}

	@Test
	public void pressOpensTheLinkInANewWindowAndHoverShowsAHand()
	{
		applet.mouseEntered(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
		assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
		applet.mousePressed(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
		// A press is expected to open this address in a new window.
		assertEquals(List.of("http://www.countdown.example/ _blank"), shown);
	}

	@Test
	public void yearsAreLoweredOnlyWhileThisYearsEndMomentIsAhead()
	{
		int year = new GregorianCalendar().get(Calendar.YEAR);
		// January 1, two years on, is less than two full years ahead, giving 1. December 31 at
		// 23:59:59 of that year is more than two years ahead, giving 2.
		setEnd(year + 2, 1, 1, 0, 0, 0);
		applet.docalc(graphics);
		assertEquals(1, applet.years);
		setEnd(year + 2, 12, 31, 23, 59, 59);
		applet.docalc(graphics);
		assertEquals(2, applet.years);
	}

	@Test
	public void aMissingOrNonNumericEndParameterThrows()
	{
		setEnd(2100, 1, 1, 0, 0, 0);
		// With endsec removed, getParameter returns null, and a NumberFormatException is still
		// expected.
		params.remove("endsec");
		assertThrows(NumberFormatException.class, () -> applet.docalc(graphics));
		params.put("endsec", "0");
		params.put("endmonth", "abc");
		assertThrows(NumberFormatException.class, () -> applet.docalc(graphics));
	}

	@Test
	public void aBadEndParameterLeavesTheDigitRowEmpty()
	{
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// Filling the image with the background means any caption-coloured pixel must come from
		// the applet's own drawing.
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		setEnd(2100, 1, 1, 0, 0, 0);
		params.put("endyear", "abc");
		// init also starts PrimeThread; with no window to draw on, its first pass stops on endyear
		// as well and prints that exception.
		applet.init();
		assertThrows(NumberFormatException.class, () -> applet.paint(g));
		// The digits stand in the last third, below the labels and their descenders.
		for (int y = HEIGHT * 2 / 3 + 10; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
				assertNotEquals("pixel " + x + "," + y, CAPTION.getRGB(), image.getRGB(x, y));
	}
}
