/*
 * Checks a Processing sketch of drifting balls joined by lines. It starts the sketch once under a
 * display and stops it, then builds small worlds by hand. Each test then drives draw(), update(),
 * connectivity() or single ball methods directly and checks positions, velocities and pixel greys.
 * All tests share the static sketch: each one replaces its world and mouse position through
 * world() before relying on them, and frame() must run before grey() reads the pixels.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import processing.core.PGraphics3D;
import processing.core.PVector;

// Runs under a display (xvfb-run -a): the sketch is started once with init(), as PApplet.main starts it, then its
// frames are drawn by hand as the animation thread draws them.
public class SketchTest {

  static MIT4_112F12_Code_Ex1_JB sketch;
  /**
   * Holds the world made at startup, because the tests later overwrite sketch.world.
   */
  static MIT4_112F12_Code_Ex1_JB.World started;

  @BeforeAll
  static void start() throws InterruptedException {
    sketch = new MIT4_112F12_Code_Ex1_JB();
    sketch.init();
    // Waits at most 400 × 50 ms, about 20 seconds, for three frames to be drawn.
    for (int i = 0; i < 400 && sketch.frameCount < 3; i++) {
      Thread.sleep(50);
    }
    // Stopping the loop and pausing briefly means that later frames come only from frame(), not
    // from the animation thread.
    sketch.stop();
    Thread.sleep(200);
    started = sketch.world;
  }

  // Puts the given balls at rest in a new world, with the mouse far from them.
  static void world(float... xy) {
    sketch.world = sketch.new World();
    for (int i = 0; i < xy.length; i += 2) {
      sketch.world.addBall(sketch.new Ball(new PVector(xy[i], xy[i + 1]), new PVector(), sketch.color(0), 3));
    }
    sketch.mouseX = 790;
    sketch.mouseY = 590;
  }

  static void frame() {
    // Wraps draw() in beginDraw and endDraw as the animation thread does; loadPixels then copies
    // the frame into pixels for grey().
    sketch.g.beginDraw();
    sketch.draw();
    sketch.g.endDraw();
    sketch.loadPixels();
  }

  // The darkest grey in the column from y - 2 to y + 2: a thin line may fall on the row above y.
  static int grey(int x, int y) {
    int min = 255;
    for (int row = y - 2; row <= y + 2; row++) {
      // Masking with 0xff keeps the blue channel, which equals the grey level for the black lines
      // on a white background.
      min = Math.min(min, sketch.pixels[row * sketch.width + x] & 0xff);
    }
    return min;
  }

  static void assertAt(float x, float y, PVector v) {
    assertEquals(x, v.x, 1e-5, "x of " + v);
    assertEquals(y, v.y, 1e-5, "y of " + v);
  }

  @Test
  void startOpensWindowWithTheBalls() {
    assertTrue(sketch.frameCount >= 3, "frames drawn");
    assertTrue(sketch.g instanceof PGraphics3D);
    assertEquals(800, sketch.width);
    assertEquals(600, sketch.height);
    assertEquals(200, started.balls.size());
    for (MIT4_112F12_Code_Ex1_JB.Ball b : started.balls) {
      assertTrue(b.loc.x > -2 && b.loc.x < 802 && b.loc.y > -2 && b.loc.y < 602, "inside: " + b.loc);
    }
  }

  @Test
  void createWorldMakesBlackBallsMovingRightAndDown() {
    sketch.world = sketch.new World();
    sketch.createWorld();
    assertEquals(sketch.numBall, sketch.world.balls.size());
    for (MIT4_112F12_Code_Ex1_JB.Ball b : sketch.world.balls) {
      assertTrue(b.loc.x >= 0 && b.loc.x <= 800 && b.loc.y >= 0 && b.loc.y <= 600, "inside: " + b.loc);
      assertTrue(b.vel.x >= 0 && b.vel.x < .5f && b.vel.y >= 0 && b.vel.y < .5f, "velocity: " + b.vel);
      assertEquals(0, b.col & 0xffffff);
      assertTrue(sketch.alpha(b.col) >= 150 && sketch.alpha(b.col) <= 255);
      assertEquals(3, b.dim);
    }
  }

  @Test
  void drawClearsAndMovesEveryBall() {
    world(100, 100, 500, 300);
    sketch.world.balls.get(0).vel.set(.3f, .2f, 0);
    frame();
    assertAt(100.3f, 100.2f, sketch.world.balls.get(0).loc);
    assertAt(500, 300, sketch.world.balls.get(1).loc);
    assertEquals(255, grey(300, 200));
    assertTrue(grey(500, 300) < 128, "dot of the ball");
  }

  @Test
  void moveBallDragsOnlyAboveMaxSpeed() {
    world(100, 100);
    MIT4_112F12_Code_Ex1_JB.Ball b = sketch.world.balls.get(0);
    b.vel.set(2, 0, 0);
    b.moveBall();
    // A speed of 2 is above the maximum, so drag lowers it to 1.96 before the move, and x becomes
    // 100 + 1.96 = 101.96. A speed of 1 is then left unchanged.
    assertEquals(1.96f, b.vel.x, 1e-5);
    assertEquals(101.96f, b.loc.x, 1e-4);
    b.vel.set(0, 1, 0);
    b.moveBall();
    assertAt(0, 1, b.vel);
  }

  @Test
  void boundaryReversesVelocityAndPutsBallBackOnEdge() {
    // The first ball is past both the left and bottom edges, so both velocity parts flip and it is
    // set back to (0, 600). The second ball lies inside and keeps its velocity.
    world(-1, 601, 400, 300);
    sketch.world.balls.get(0).vel.set(-.2f, .3f, 0);
    sketch.world.balls.get(1).vel.set(-.2f, .3f, 0);
    for (MIT4_112F12_Code_Ex1_JB.Ball b : sketch.world.balls) {
      b.boundary();
    }
    assertAt(.2f, -.3f, sketch.world.balls.get(0).vel);
    assertAt(0, 600, sketch.world.balls.get(0).loc);
    assertAt(-.2f, .3f, sketch.world.balls.get(1).vel);

    // Drag slows a fast ball after it crosses the edge: it must still come back inside.
    MIT4_112F12_Code_Ex1_JB.Ball b = sketch.world.balls.get(1);
    // Starting at 599.995 with a y speed of .1, the ball crosses 600 in the first update.
    b.loc.set(400, 599.995f, 0);
    b.vel.set(4, .1f, 0);
    for (int i = 0; i < 3; i++) {
      sketch.world.update();
    }
    assertTrue(b.loc.y < 600, "inside: " + b.loc);
  }

  @Test
  void linesFadeWithDistanceUpTo200() {
    int[] gaps = {40, 75, 125, 175, 250};
    int[] greys = new int[gaps.length];
    for (int i = 0; i < gaps.length; i++) {
      world(100, 100, 100 + gaps[i], 100);
      frame();
      // Samples the middle of the line between the two balls.
      greys[i] = grey(100 + gaps[i] / 2, 100);
    }
    String seen = Arrays.toString(greys);
    assertTrue(greys[0] < 200, "dark line at 40 px: " + seen);
    for (int i = 1; i < gaps.length; i++) {
      assertTrue(greys[i] > greys[i - 1], "lighter with distance: " + seen);
    }
    assertEquals(255, greys[gaps.length - 1], "no line at 250 px: " + seen);
  }

  @Test
  void mousePullsNearBallsOnly() {
    // The far second ball must not add a second pull.
    world(100, 100, 400, 400);
    MIT4_112F12_Code_Ex1_JB.Ball b = sketch.world.balls.get(0);
    sketch.mouseX = 150;
    sketch.mouseY = 100;
    sketch.world.connectivity();
    // At 50 px from the mouse, the ball gets a pull of .005 / 50 along x, its maxSpeed is set to 0
    // and its damping to .05.
    assertEquals(.005f / 50, b.vel.x, 1e-7);
    assertEquals(0, b.vel.y, 1e-7);
    assertEquals(0, b.maxSpeed);
    assertEquals(.05f, b.damping);

    b.vel.set(0, 0, 0);
    sketch.mouseX = 103;
    sketch.world.connectivity();
    // At 3 px from the mouse there is no pull; instead maxSpeed becomes 1 and damping .005.
    assertAt(0, 0, b.vel);
    assertEquals(1, b.maxSpeed);
    assertEquals(.005f, b.damping);
  }
}
