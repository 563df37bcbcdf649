/*
 * Two static setters that fill ZenreTiaActivity fields; their names do not reveal their targets.
 */
package com.linecorp.caldanor.zenretia.activity;

import editornav.EditorNavigator;

import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase;

public final class ZenreTiaActivityFieldInjector {
  public static void setZenreTiaActivityDependency(ZenreTiaActivity instance,
      CreateTempLanviLioWithAutoIdUseCase createTempLanviLioWithAutoIdUseCase) {
    // Writes the createTempLanviLioWithAutoIdUseCase field.
    instance.createTempLanviLioWithAutoIdUseCase = createTempLanviLioWithAutoIdUseCase;
  }

  public static void setZenreTiaActivityProvider(ZenreTiaActivity instance,
      EditorNavigator editorNavigator) {
    // Writes the editorNavigator field.
    instance.editorNavigator = editorNavigator;
  }
}
