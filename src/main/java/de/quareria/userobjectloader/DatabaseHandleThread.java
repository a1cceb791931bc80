/*
 * Loads every saved model into plugin.userModels in the constructor, so the list is filled before
 * start() is called. onModelPutDown runs on the event thread and hands each model to modelsToSave.
 * run drains that queue on this thread every delayMili milliseconds, writing one row per model.
 * The constructor and run share the connection. After an interrupt, run drains the queue one last
 * time and then closes the connection.
 */
package de.quareria.userobjectloader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.quareria.userobjectloader.events.ModelPutDownEvent;

import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.objects.Player;
import net.risingworld.api.utils.CollisionShape;
import net.risingworld.api.utils.ImageInformation;
import net.risingworld.api.utils.ModelInformation;
import net.risingworld.api.worldelements.World3DModel;

/**
 * Keeps the placed models in an SQLite database in the plugin's folder: loads them into
 * plugin.userModels at startup, stores each model put down for good, and gives them all to every
 * player who connects.
 */
public class DatabaseHandleThread extends Thread implements Listener {

  /**
   * The constructor always replaces this value. It is the pause between two drains of the queue,
   * so a put-down model reaches the database up to about this many milliseconds later.
   */
  private int delayMili = 200;
  private UserObjectLoader plugin;
  private Connection connection = null;
  /**
   * The event thread adds to this queue and this thread polls it, so a concurrent queue lets both
   * sides work without a lock.
   */
  private ConcurrentLinkedQueue<World3DModel> modelsToSave = new ConcurrentLinkedQueue<World3DModel>();

  public DatabaseHandleThread(UserObjectLoader oPlugin, int delayMS) {
    super("Database Handle Thread"); // set name
    this.plugin = oPlugin;
    this.delayMili = delayMS;
    try {
      // The SQLite driver creates the file if it is missing, and the table is created just below,
      // so a first start loads zero models.
      connection = DriverManager.getConnection("jdbc:sqlite:" + plugin.getPath() + "/userObjLoader.db");
      Statement st = connection.createStatement();
      st.execute("CREATE TABLE IF NOT EXISTS userModels (model TEXT, texture TEXT, px REAL, py REAL, pz REAL, rx REAL, ry REAL, rz REAL, scale REAL)");
      ResultSet rs = st.executeQuery("SELECT model, texture, px, py, pz, rx, ry, rz, scale FROM userModels");
      while (rs.next()) {
        World3DModel oModel = new World3DModel(new ModelInformation(rs.getString("model")), new ImageInformation(rs.getString("texture")));
        oModel.setLightingEnabled(true);
        oModel.setCollisionShape(CollisionShape.createHullCollisionShape());
        // The floats were written with setFloat and are stored as REAL doubles, so reading them
        // back gives exactly the saved values.
        oModel.setPosition(rs.getFloat("px"), rs.getFloat("py"), rs.getFloat("pz"));
        oModel.setRotation(rs.getFloat("rx"), rs.getFloat("ry"), rs.getFloat("rz"));
        oModel.setScale(rs.getFloat("scale"));
        plugin.userModels.add(oModel);
      }
      st.close();
      System.out.println("UOL]  " + plugin.userModels.size() + " placed models loaded");
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  @EventMethod
  public void onModelPutDown(ModelPutDownEvent evt) {
    // The model goes into plugin.userModels at once, so players who connect before the next save
    // still get it. The queue only defers the database write.
    plugin.userModels.add(evt.getModel());
    modelsToSave.add(evt.getModel());
  }

  public void loadModelsFromArray(Player pl) {
    for (World3DModel oModel : plugin.userModels) {
      pl.addWorldElement(oModel);
    }
  }

  public void run() {
    // If the interrupt arrives during sleep, sleep clears the flag and throws, which is why the
    // catch breaks. If it arrives while saving, this condition sees it.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        sleep(delayMili);
      } catch (InterruptedException exc) {
        break;
      }
      saveQueuedModels();
    }
    // What is still queued is written before the connection closes.
    saveQueuedModels();
    try {
      connection.close();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
  }

  private void saveQueuedModels() {
    String sql = "INSERT INTO userModels (model, texture, px, py, pz, rx, ry, rz, scale) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    World3DModel oModel;
    // poll returns null once the queue is empty, so a pass also writes models that were queued
    // while it was running.
    while ((oModel = modelsToSave.poll()) != null) {
      // Each model gets its own statement, closed by try-with-resources. A JDBC connection commits
      // each insert on its own by default. If an insert fails, only that model is lost, since it
      // has already left the queue.
      try (PreparedStatement ps = connection.prepareStatement(sql)) {
        ps.setString(1, oModel.getModelInformation().getPath());
        ps.setString(2, oModel.getTextureInformation().getPath());
        ps.setFloat(3, oModel.getPosition().x);
        ps.setFloat(4, oModel.getPosition().y);
        ps.setFloat(5, oModel.getPosition().z);
        ps.setFloat(6, oModel.getRotation().x);
        ps.setFloat(7, oModel.getRotation().y);
        ps.setFloat(8, oModel.getRotation().z);
        ps.setFloat(9, oModel.getScale());
        ps.executeUpdate();
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
  }
}
