package com.jetbrains.cidr.xcode;

import java.util.LinkedHashMap;

// A property-list dictionary, such as build settings, in file order; equal by content.
public class Dictionary extends LinkedHashMap<String, Object> {
}
