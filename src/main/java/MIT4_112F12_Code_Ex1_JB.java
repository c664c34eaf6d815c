import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PVector;

// This program creates two classes. One class with the constructor of a ball
// objewct and one with the constructor of the ball system
public class MIT4_112F12_Code_Ex1_JB extends PApplet {

// CLASS TO CONSTRUCT A BALL
class Ball {

  // Create a 2D vector to use when building a ball  
  PVector loc; // position vector  
  PVector vel; // velocity vector
  int col; // color of ball
  float dim; // diamater of ball
  float damping=.005f; // damping of ball
  float maxSpeed=1;  // maximum speed of ball
  
  // initialize and build ball 
  Ball (PVector loc, PVector vel, int col, float dim) {    
    this.loc = loc;    
    this.vel = vel;
    this.col = col;
    this.dim = dim;
  }
  
  // move ball and with limit on speed
  public void moveBall() {   
   PVector v=new PVector(vel.x, vel.y);
    // Drag applies only above maxSpeed. A maxSpeed of 0 makes every moving ball slow down.
    if (v.mag () > maxSpeed) {
      // This subtracts v scaled by speed squared times damping, so drag grows with the cube of
      // speed. For example, at speed 2 with damping .005, v is scaled by 0.02 and the speed drops
      // to 1.96.
      v.mult(v.mag()*v.mag()*(damping));
      vel.sub(v);
    } 
   
    loc.add(vel);
  }
  
  // limit ball to be inside the screen
  public void boundary () {    
    // The velocity is reversed and the ball is put back on the edge, so a slowed ball can't stay outside.
    if (loc.x > width ||loc.x < 0) {
      vel.x *= -1;      
      loc.x = constrain(loc.x, 0, width);
    }
    if (loc.y > height ||loc.y < 0) {
      vel.y *= -1;      
      loc.y = constrain(loc.y, 0, height);
    }
  }
  
  // display ball
  public void display() {    
    noStroke();
    fill(col);
    ellipse(loc.x, loc.y, dim, dim);
  }
}

// CLASS TO CONSTUCT A BALL SYSTEM
// this class controls the movement of the balls, the interaction between them
// and with the mouse.
class World {
  ArrayList<Ball> balls=new ArrayList<>(); // list to hold all the balls
  PVector pos;
  float magnetism;
  
  // add ball to list
  public void addBall(Ball newball) {
    balls.add(newball);
  }
  
  // move all balls and keep them inside the screen
  public void update() {
    for (int i = 0; i < balls.size(); i++) {
      balls.get(i).moveBall();
      balls.get(i).boundary();
    }
  }
   
  // create lines connecting balls that are near to each other.
  public void connectivity() {    
    for (int i = 0; i < balls.size(); i++) {  
      Ball b1=balls.get(i);     
      PVector v1=balls.get(i).loc;
      // Every ordered pair is visited, including a ball with itself.
      for (int j = 0; j < balls.size(); j++) {          
        PVector v2=balls.get(j).loc;    
        if (v1.dist(v2) < 50) {
          strokeWeight(2);
          stroke(40, 90);
          line(v1.x, v1.y, v2.x, v2.y);
        }
        if (v1.dist(v2) < 100 && v1.dist(v2) > 50) {
          strokeWeight(2);
          stroke(120, 50);
          line(v1.x, v1.y, v2.x, v2.y);
        }
        if (v1.dist(v2) < 150 && v1.dist(v2) > 100) {        
          strokeWeight(1);
          stroke(180, 50);
          line(v1.x, v1.y, v2.x, v2.y);
        }
        if (v1.dist(v2) < 200 && v1.dist(v2) > 150) {         
          strokeWeight(1);
          stroke(200, 40);
          line(v1.x, v1.y, v2.x, v2.y);
        }        
      }
        
        // Get distance to mouse and move balls close to mouse
        pos=new PVector(v1.x, v1.y);
        magnetism=.005f;        
        PVector m=new PVector(mouseX, mouseY);         
        m.sub(pos);   
        float dist=m.mag();         
        // The lower bound of 5 keeps 1/dist/dist from growing very large when the mouse sits on a
        // ball.
        if (dist< 100 && dist>5) {
          b1.maxSpeed=0;
          b1.damping=.05f;
          m.mult(magnetism);
          // Dividing by dist twice leaves a pull of magnetism/dist toward the mouse. At 50 pixels
          // that is 0.0001.
          m.mult(1/dist/dist);
          b1.vel.add(m);          
        }
        else {
          // These restore the same defaults as the Ball field initializers.
          b1.damping=.005f;
          b1.maxSpeed=1;
        }        
    }
  }  
  
  //display all balls
  public void run() {       
    for (int i = 0; i < balls.size(); i++) {
      balls.get(i).display();
    }
  }
}

// This creates all of the balls
public void createWorld() {  
  for (int i=0; i<numBall; i++) {    
    PVector newloc=new PVector(random(0, width), random(0, height));
    // random(.5f) gives 0 to 0.5, so the balls start moving only right and down, below maxSpeed.
    PVector newvel=new PVector(random(.5f), random(.5f));
    int newcol=color(0, 0, 0, random(150, 255));
    Ball newBall=new Ball(newloc, newvel, newcol, 3);
    world.addBall(newBall);
  }      
}
 
int numBall=200; // number of balls 
World world; // system of balls

public void setup() {
  size(800, 600, P3D);
  smooth();  
  world=new World(); // creates system of balls
  createWorld(); // adds balls to system
}

public void draw() {
  // Clearing every frame keeps old lines from piling up.
  background(255);  
  world.update(); // move balls with limit
  world.connectivity(); // creates lines between balls near to each other
  world.run(); // display balls
}

static public void main(String args[]) {
  PApplet.main(new String[] {
    "--bgcolor=#FFFFFF", "MIT4_112F12_Code_Ex1_JB"
  }
  );
}
}
