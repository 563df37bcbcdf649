package com.linecorp.caldanor.editor.activity;

// Implemented by the generated component to inject EditorActivity's fields.
public interface EditorActivityInjector {
  /**
   * Reached by casting d() in InjectableEditorActivity, so the component must implement this
   * interface.
   */
  void injectEditorActivity(EditorActivity activity);
}
