package com.norrenix;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/** Test helper: board files, frames, mouse gestures and menu items, as the program joins them. */
final class Boards {
	private Boards() {
	}

	static {
		// MouseEvent's class initialisation takes the toolkit lock. Done while a window is open, the
		// toolkit thread can wait for it holding that lock, so it is done before any window opens.
		try {
			Class.forName(MouseEvent.class.getName());
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Every test board starts with this header; entity rows follow right after its column line.
	 */
	static final String HEAD = ";; format\nutf8\n\n;; window\nx,y,w,h,scrx,scry\n10,10,1020,750,0,0,grid\n\n"
			+ ";; entity\nNo.,種類,X,Y,W,H,親(No.),親(名前),内容\n";

	/** A fresh folder for one test, under the tests' working directory. */
	static File dir(String name) throws IOException {
		// nanoTime keeps repeated runs from reusing an existing folder.
		File d = new File("work-" + name + "-" + System.nanoTime()).getAbsoluteFile();
		Files.createDirectories(d.toPath());
		return d;
	}

	/** A board file made of the standard header, the given entity rows and the given tail sections. */
	static File board(File dir, String name, String rows, String tail) throws IOException {
		File f = new File(dir, name);
		// The added newline leaves a blank line between rows that end in a newline and the tail
		// sections.
		Files.writeString(f.toPath(), HEAD + rows + "\n" + tail, StandardCharsets.UTF_8);
		return f;
	}

	/** Starts the board program as a user does, listening on a free port, and waits for its board. */
	static void startMain() throws Exception {
		start(() -> Main.main(new String[0]), "default.fus");
	}

	static void start(Runnable main, String board) throws Exception {
		// Port 0 picks a free port. The socket is closed before main starts, so main can bind that
		// port.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			Main.FUSEN_SERVER_PORTNO = s.getLocalPort();
		}
		Thread t = new Thread(main);
		// Daemon, so a main that never returns does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		if (!await(() -> W000_FrameControl.getOpenedFrame(board) != null)) {
			throw new AssertionError("no board " + board);
		}
	}

	/** What a program's main prints to standard output. */
	static String printed(Action main) throws Exception {
		java.io.PrintStream old = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Autoflush and UTF-8, so the output is decoded below the same way it was written.
		System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			// Restored even when main throws.
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	static W200_Frame open(File f) {
		return W000_FrameControl.createFrame(f.getPath());
	}

	static String read(File f) throws IOException {
		return Files.readString(f.toPath(), StandardCharsets.UTF_8);
	}

	/** Disposes every frame without the exit that closeNotify makes on the last one. */
	@SuppressWarnings("unchecked")
	static void closeAll() throws Exception {
		// Reflection is needed because disposing the frames alone leaves them in the control's
		// list.
		Field ff = W000_FrameControl.class.getDeclaredField("frames");
		ff.setAccessible(true);
		Collection<W200_Frame> frames = (Collection<W200_Frame>) ff.get(null);
		// Disposes every AWT frame, not only the ones in the list.
		for (java.awt.Frame f : java.awt.Frame.getFrames()) {
			f.dispose();
		}
		synchronized (frames) {
			frames.clear();
		}
		Field cf = W000_FrameControl.class.getDeclaredField("custom");
		cf.setAccessible(true);
		// Sets the static field custom back to null for the next test.
		cf.set(null, null);
		if (W902_TextInput.isExist()) {
			edt(W902_TextInput::clear);
		}
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static MouseEvent ev(W200_Frame f, int id, int x, int y, int button) {
		// The held-button mask follows the button. Only a right-button release is marked as a
		// popup trigger.
		int mod = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		return new MouseEvent(f.getPanel(), id, System.currentTimeMillis(), mod, x, y, 1,
				id == MouseEvent.MOUSE_RELEASED && button == MouseEvent.BUTTON3, button);
	}

	/** A press and release at one point, as W200_Frame receives a click. */
	static void click(W200_Frame f, int x, int y, int button) throws Exception {
		edt(() -> f.mousePressed(ev(f, MouseEvent.MOUSE_PRESSED, x, y, button)));
		edt(() -> f.mouseReleased(ev(f, MouseEvent.MOUSE_RELEASED, x, y, button)));
	}

	/** A press, a drag held longer than a click, and a release at the end point. */
	static void drag(W200_Frame f, int x0, int y0, int x1, int y1, int button) throws Exception {
		edt(() -> f.mousePressed(ev(f, MouseEvent.MOUSE_PRESSED, x0, y0, button)));
		// Passes a midpoint first, so a drag from (0, 0) to (100, 40) moves through (50, 20).
		edt(() -> f.mouseDragged(ev(f, MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, button)));
		edt(() -> f.mouseDragged(ev(f, MouseEvent.MOUSE_DRAGGED, x1, y1, button)));
		Thread.sleep(250);
		edt(() -> f.mouseReleased(ev(f, MouseEvent.MOUSE_RELEASED, x1, y1, button)));
	}

	/** The right-click menu for obj (null: the board) at board point (x, y). */
	static W300_PopUp menu(W200_Frame f, X000_Drawer obj, int x, int y) {
		// The event gets the board point plus the panel offsets, while the popup itself takes the
		// plain board point.
		MouseEvent e = ev(f, MouseEvent.MOUSE_RELEASED, x + f.getPanel().getXoffset(), y + f.getPanel().getYoffset(),
				MouseEvent.BUTTON3);
		return new W300_PopUp(obj, f.getPanel(), f, x, y, e);
	}

	/** Finds a menu item by its exact text, in submenus too, and clicks it on the event thread. */
	static void clickItem(MenuElement menu, String... path) throws Exception {
		JMenuItem it = item(menu, path);
		if (it == null) {
			throw new AssertionError("no menu item " + String.join(" > ", path));
		}
		edt(it::doClick);
	}

	static JMenuItem item(MenuElement menu, String... path) {
		MenuElement cur = menu;
		// Each text is looked up inside the previous item, so ("a", "b") means submenu a, then
		// item b. The first miss gives null.
		for (String text : path) {
			JMenuItem found = null;
			for (Component c : components(cur)) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					found = (JMenuItem) c;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			cur = found;
		}
		return (JMenuItem) cur;
	}

	private static Component[] components(MenuElement m) {
		// A JMenu keeps its items in its popup, so they come from getMenuComponents, not
		// getComponents.
		if (m instanceof JMenu) {
			return ((JMenu) m).getMenuComponents();
		}
		return m.getComponent() instanceof java.awt.Container ? ((java.awt.Container) m.getComponent()).getComponents()
				: new Component[0];
	}

	/** Thrown in place of System.exit while {@link #exitStatus} runs. */
	static final class ExitTrap extends SecurityException {
		final int status;

		ExitTrap(int status) {
			this.status = status;
		}
	}

	interface Action {
		void run() throws Exception;
	}

	/** Runs a, and returns the status it passed to System.exit, or null when it did not exit. */
	@SuppressWarnings("removal")
	static Integer exitStatus(Action a) throws Exception {
		SecurityManager old = System.getSecurityManager();
		// The empty checkPermission lets this manager block nothing but exit.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrap(status);
			}
		});
		try {
			a.run();
			return null;
		} catch (Exception e) {
			// The trap can arrive wrapped, for example from a call run on the event thread, so the
			// whole cause chain is searched.
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof ExitTrap) {
					return ((ExitTrap) t).status;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/**
	 * Clicks a menu item whose action opens a modal dialog, waits for the dialog, and answers it
	 * on the event thread: a file chooser with the given file, an option pane with the given value.
	 */
	static void answer(MenuElement menu, Object answer, String... path) throws Exception {
		JMenuItem it = item(menu, path);
		if (it == null) {
			throw new AssertionError("no menu item " + String.join(" > ", path));
		}
		// Uses invokeLater: a modal dialog would block doClick until it is answered.
		SwingUtilities.invokeLater(it::doClick);
		java.awt.Component dialog = null;
		// Polls up to 200 times at 50 ms, about ten seconds in all.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && w instanceof javax.swing.JDialog) {
					// The answer's type picks the target: a File finds a file chooser, a Color a
					// color chooser, anything else an option pane.
					dialog = find(w, answer instanceof File ? javax.swing.JFileChooser.class
							: answer instanceof java.awt.Color ? javax.swing.JColorChooser.class : javax.swing.JOptionPane.class);
				}
			}
		}
		if (dialog == null) {
			throw new AssertionError("no dialog for " + String.join(" > ", path));
		}
		final java.awt.Component d = dialog;
		edt(() -> {
			if (d instanceof javax.swing.JFileChooser) {
				((javax.swing.JFileChooser) d).setSelectedFile((File) answer);
				((javax.swing.JFileChooser) d).approveSelection();
			} else if (d instanceof javax.swing.JColorChooser) {
				((javax.swing.JColorChooser) d).setColor((java.awt.Color) answer);
				for (java.awt.Component b : all(javax.swing.SwingUtilities.getWindowAncestor(d))) {
					if (b instanceof javax.swing.JButton
							&& javax.swing.UIManager.getString("ColorChooser.okText").equals(((javax.swing.JButton) b).getText())) {
						((javax.swing.JButton) b).doClick();
					}
				}
			} else {
				((javax.swing.JOptionPane) d).setValue(answer);
			}
		});
		// This empty task returns only after the event queue has handled what the answer set off.
		edt(() -> {
		});
	}

	/** Every component under c. */
	static java.util.List<java.awt.Component> all(java.awt.Component c) {
		java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
		all.add(c);
		if (c instanceof java.awt.Container) {
			for (java.awt.Component x : ((java.awt.Container) c).getComponents()) {
				all.addAll(all(x));
			}
		}
		return all;
	}

	static java.awt.Component find(java.awt.Component c, Class<?> kind) {
		if (kind.isInstance(c)) {
			return c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component x : ((java.awt.Container) c).getComponents()) {
				java.awt.Component r = find(x, kind);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Waits until cond holds, up to five seconds. */
	static boolean await(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// 100 polls at 50 ms, plus one last check after the final sleep.
		for (int i = 0; i < 100; i++) {
			if (cond.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return cond.getAsBoolean();
	}

	/** The papers of a board, in the order the saver numbers them. */
	static java.util.List<X210__KindOfPaper> papers(W100_Panel p) {
		java.util.List<X210__KindOfPaper> l = new java.util.ArrayList<>();
		for (X000_Drawer o : p.objs_master) {
			if (o instanceof X210__KindOfPaper) {
				l.add((X210__KindOfPaper) o);
			}
		}
		return l;
	}

	static X210__KindOfPaper paper(W100_Panel p, String str) {
		for (X210__KindOfPaper x : papers(p)) {
			if (str.equals(x.getStr())) {
				return x;
			}
		}
		return null;
	}
}
