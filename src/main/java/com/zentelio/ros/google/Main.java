/*
 * Activity subclass that takes all its behavior from LoaderActivity unchanged.
 */
package com.zentelio.ros.google;

import com.ideaworks3d.marmalade.LoaderActivity;

public class Main extends LoaderActivity
{
}
