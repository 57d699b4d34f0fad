package com.dravanix;

import androidx.appcompat.app.AppCompatActivity;

public class SearchQuotes extends AppCompatActivity {}
