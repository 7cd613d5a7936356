package com.ai.abc.apimapping.service;

import java.util.ArrayList;
import java.util.List;

// The classes that the tests convert from and to: top-level, since the mapping ids use simple class names.

abstract class Party {
    public String name;
}

class Customer extends Party {
    public String id;
    public int age;
    public Address address;
    public List<Goods> goods;
    public List<String> tags;

    Customer() {
    }

    Customer(String id) {
        this.id = id;
    }
}

class Address {
    public String city;
    public List<Goods> goods;
}

class Goods {
    public String code;
    public int qty;
    public List<Item> items;
}

class Client {
    public String years;
    /**
     * Starts empty; converting into a given Client must leave exactly one element.
     */
    public List<Item> items = new ArrayList<Item>();
}

class Item {
    public String code;
    /**
     * long, so an int Goods.qty of 2 arrives as 2L.
     */
    public long qty;
}
