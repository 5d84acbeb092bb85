package com.valtano.gui;

public abstract class MainAppEditor extends AppEditorImpl {
}
