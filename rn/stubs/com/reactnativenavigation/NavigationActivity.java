package com.reactnativenavigation;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for react-native-navigation's NavigationActivity, the React Native host's activity. Here it is a plain
 * AppCompatActivity: the JavaScript screens it would show are not part of this program.
 */
public class NavigationActivity extends AppCompatActivity {
}
