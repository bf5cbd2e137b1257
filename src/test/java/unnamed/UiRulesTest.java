/*
 * Tests dialog, text, language and save rules by calling the classes directly rather than through
 * key presses. Each test starts from a restarted game with English loaded. The platform canvas
 * measures text and draws screens into off-screen images, whose pixels are then compared or
 * scanned.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.roguelikedevelopment.dweller.j2me.Graphics;
import org.roguelikedevelopment.dweller.j2me.J2ME;

/**
 * The rules the menus and texts rest on: a dialog's selection and scrolling, the wrapping and
 * marks of texts, the language packs' formatting and the save format.
 */
public class UiRulesTest {

	private Game game;
	private J2ME canvas;

	@Before
	public void start() throws Exception {
		this.game = Emulator.restart();
		this.canvas = this.game.getPlatform().getCanvas();
		// English is loaded again before each test because one test below switches to zh.
		Messages.load("en");
	}

	/**
	 * Renders the screen into a new image and returns its pixels row by row, width*height ints, so
	 * two drawings can be compared.
	 */
	private static int[] draw(BaseScreen screen, int width, int height) {
		Image image = Image.createImage(width, height);
		screen.draw(new Graphics(image.getGraphics(), Game.getInstance().getPlatform().getCanvas()));
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	@Test
	public void aMenuMovesItsSelectionRoundAndChoosesWithSelect() {
		final int[] chosen = { -1 };
		Dialog menu = new Dialog("menu", 0, '>', this.game, false, 0) {
			protected int onSelect() {
				chosen[0] = getSelectedIndex();
				return 0;
			}
		};
		menu.addLine("a");
		menu.addLine("b");
		menu.addLine("c");
		// The selection starts on the first line; DOWN gives b, and two UPs go from b to a and
		// then wrap round to c, index 2.
		menu.handleAction(Action.DOWN);
		assertEquals("b", menu.getSelectedOption());
		menu.handleAction(Action.UP);
		menu.handleAction(Action.UP);
		assertEquals("c", menu.getSelectedOption());
		menu.handleAction(Action.SELECT);
		assertEquals(2, chosen[0]);
	}

	@Test
	public void linesThatDoNotFitScroll() {
		Dialog menu = new Dialog("menu", 0, '>', this.game, false, 0);
		Dialog text = new Dialog("text", 0, ' ', this.game, false, 0);
		for (int i = 0; i < 40; i++) {
			menu.addLine("line " + i);
			text.addLine("line " + i);
		}
		menu.select(39);
		menu.pickAt(new Position(5, this.canvas.getFontHeight(1) + 6));
		assertTrue("the first line shown is further down", menu.getSelectedIndex() > 0);

		// The dialog built with ' ' starts with no selection, yet DOWN still changes what is
		// drawn, so it scrolls.
		assertEquals(-1, text.getSelectedIndex());
		int[] before = draw(text, 176, 220);
		text.handleAction(Action.DOWN);
		assertFalse(java.util.Arrays.equals(before, draw(text, 176, 220)));
	}

	@Test
	public void textWrapsAtSpacesOrBetweenChineseCharactersAndKeepsItsColour() {
		// The width fits "aaaa bbbb" exactly, so the break falls after its space, which the first
		// line keeps, and "\n" forces "d" onto a line of its own.
		int width = this.canvas.stringWidth(4, "aaaa bbbb");
		Vector lines = TextPanel.wrap(this.canvas, "aaaa bbbb cccc\nd", 4, width);
		assertEquals(3, lines.size());
		assertEquals("aaaa bbbb ", lines.elementAt(0));
		assertEquals("cccc", lines.elementAt(1));
		assertEquals("d", lines.elementAt(2));

		String chinese = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d";
		// With no spaces in the text, the break falls after the four characters that fit.
		lines = TextPanel.wrap(this.canvas, chinese, 4, this.canvas.stringWidth(4, chinese.substring(0, 4)));
		assertEquals(chinese.substring(0, 4), lines.elementAt(0));

		lines = TextPanel.wrap(this.canvas, "{c:255:0:0}aaaa bbbb cccc", 4, width);
		// The colour mark is repeated at the start of the wrapped line, so that line keeps its
		// red.
		assertEquals("{c:255:0:0}cccc", lines.elementAt(1));
	}

	@Test
	public void colourMarksColourTheTextAndIconMarksDrawABlankBox() {
		Image image = Image.createImage(100, 20);
		Graphics g = new Graphics(image.getGraphics(), this.canvas);
		TextPanel.drawLine(this.canvas, g, "{c:255:0:0}WW{c}{i:3}", 4, 0, 0);
		int[] pixels = new int[100 * 20];
		image.getRGB(pixels, 0, 100, 0, 0, 100, 20);
		boolean red = false;
		boolean grey = false;
		for (int i = 0; i < pixels.length; i++) {
			// Masking with 0xFFFFFF ignores alpha; red comes from the colour mark and grey
			// 0x808080 from the icon box.
			red |= (pixels[i] & 0xFFFFFF) == 0xFF0000;
			grey |= (pixels[i] & 0xFFFFFF) == 0x808080;
		}
		assertTrue(red);
		assertTrue(grey);
	}

	@Test
	public void messagesFillInTheirArgumentsAndAMissingKeyStandsForItself() throws Exception {
		// Arguments fill the text in order, and a missing key returns the key itself.
		assertEquals("You pick up 12 arrows.", Messages.format("ACTION_PICKUP_MANY", "arrows", new Integer(12)));
		assertEquals("NO_SUCH_KEY", Messages.get("NO_SUCH_KEY"));
		Messages.load("zh");
		assertEquals("\u65b0\u6e38\u620f", Messages.get("MENU_NEWGAME"));
	}

	@Test
	public void whatIsWrittenIsReadBack() throws Exception {
		SaveReader out = new SaveReader();
		// Each value lies outside the range of the next smaller type, and the string is not ASCII,
		// so the round trip checks the sign and width of every field.
		out.writeByte(-3);
		out.writeShort(-300);
		out.writeInt(70000);
		out.writeLong(1L << 40);
		out.writeString("\u4e2d\u6587");
		out.writeBoolean(true);
		SaveReader in = new SaveReader(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(-3, in.readByte());
		assertEquals(-300, in.readShort());
		assertEquals(70000, in.readInt());
		assertEquals(1L << 40, in.readLong());
		assertEquals("\u4e2d\u6587", in.readString());
		assertTrue(in.readBoolean());
	}
}
