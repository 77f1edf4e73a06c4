/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.caltefen.photoeditor.editor.featuresfoto.splash;

public class SplashTutorialDialog  {
}
