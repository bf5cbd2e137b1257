/*
 * Loads a set of rectangular map pieces from a stream and assembles a level from them. load reads
 * a key/value tile table, the piece size, and then the pieces with their weights, adding rotated
 * copies to shared lists, so build must run after it. build grows a grid of pieces outward from
 * the centre cell, choosing each piece by weight so that its exits agree with its neighbours and
 * with the grid edge. It then copies each piece's tiles into the Level, turning marker characters
 * into monsters, items and doors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MapBuilder {
   private int width;
   private int height;
   /**
    * Pieces are bucketed by their 4-bit exit mask, so indices 0 to 15 cover every mask. allPieces
    * holds the same pieces in one list, and chooseFittingPiece scans only that list.
    */
   private Vector[] piecesByType = new Vector[16];
   private Vector allPieces = new Vector();
   /**
    * Pairs are stored flat: each even index holds a character key, and the odd index after it
    * holds that key's tile byte.
    */
   private byte[] lookupTable;
   /**
    * True until fillCell places its first piece. build resets it so each map starts from a piece
    * required to have all four exits.
    */
   private boolean firstPlacement = true;
   private Dice random;

   public MapBuilder(Dice random) {
      this.random = random;
   }

   public final void load(DataInputStream stream) throws IOException {
      for(int i = 0; i < 16; ++i) {
         this.piecesByType[i] = new Vector();
      }

      try {
         try {
            byte entryCount = stream.readByte();
            this.lookupTable = new byte[entryCount << 1];

            for(int i = 0; i < entryCount; ++i) {
               byte key = stream.readByte();
               byte value = stream.readByte();
               this.lookupTable[i << 1] = key;
               this.lookupTable[(i << 1) + 1] = value;
            }

            this.width = stream.readByte();
            this.height = stream.readByte();

            do {
               byte[] tiles = new byte[this.width * this.height];
               // End of stream is the normal way out of the loop; a read may give fewer bytes than asked.
               if(stream.read(tiles, 0, 1) == -1) {
                  return;
               }
               // If the stream ends part way through a piece, readFully throws EOFException, which
               // is logged and rethrown below rather than treated as a normal end.
               stream.readFully(tiles, 1, tiles.length - 1);

               short weight = stream.readShort();
               MapPiece piece = new MapPiece(tiles, weight, this.width, this.height);
               this.addPiece(piece);
               // Add rotated variants unless the piece looks the same when rotated
               if(!piece.isRotationInvariant() && !piece.isNotRotatable()) {
                  // Pieces reporting half-turn or two-way symmetry get only variant 1, while the
                  // rest get variants 1, 2 and 3, so one stored piece yields at most four entries.
                  if(!piece.isHalfTurnSymmetric() && !piece.isTwoWaySymmetric()) {
                     this.addPiece(new MapPiece(tiles, weight, this.width, this.height, 1));
                     this.addPiece(new MapPiece(tiles, weight, this.width, this.height, 2));
                     this.addPiece(new MapPiece(tiles, weight, this.width, this.height, 3));
                  } else {
                     this.addPiece(new MapPiece(tiles, weight, this.width, this.height, 1));
                  }
               }
            } while(true);
         } catch (Exception e) {
            Log.error("Unable to initialize factory " + e.getMessage());
            throw e;
         }
      } finally {
         // The stream is closed whether loading ends at end of stream or with an error, and any
         // failure to close is ignored.
         try {
            stream.close();
         } catch (Exception ignored) {
            ;
         }
      }
   }

   /**
    * Each variant goes into both its exit bucket and the full list, so its weight counts
    * separately when chooseFittingPiece picks.
    */
   private void addPiece(MapPiece piece) {
      this.piecesByType[piece.getExits()].addElement(piece);
      this.allPieces.addElement(piece);
   }

   // Exit bits: 1 = towards x - 1, 2 = towards x + 1, 4 = towards y - 1, 8 = towards y + 1.
   private final void fillCell(MapPiece[][] grid, int column, int row) {
      int y = row;
      int x = column;
      MapPiece[][] cells = grid;
      MapBuilder builder = this;
      boolean placed;
      if(x < 0 || x >= cells.length || y < 0 || y >= cells[x].length) {
         placed = false;
      } else if(cells[x][y] == null) {
         int mandatory = 0;
         int illegal = 0;
         // If no piece has all four exits, the first choice is null and the whole grid stays
         // empty.
         if(builder.firstPlacement) {
            builder.firstPlacement = false;
            mandatory = 15;
            illegal = 0;
         } else {
            MapPiece neighbour;
            // For each side, a filled neighbour with an exit facing this cell makes that exit
            // mandatory, and a filled neighbour without one makes it illegal. An empty neighbour
            // leaves the side free, and the grid edge makes it illegal so no exit leads off the
            // map. For example, at x = 0 with an empty right neighbour, bit 1 is illegal and bit 2
            // is free.
            if(x - 1 >= 0) {
               if((neighbour = cells[x - 1][y]) != null) {
                  if(neighbour.hasExit(2)) {
                     mandatory |= 1;
                  } else {
                     illegal |= 1;
                  }
               }
            } else {
               illegal |= 1;
            }

            if(x + 1 < cells.length) {
               if((neighbour = cells[x + 1][y]) != null) {
                  if(neighbour.hasExit(1)) {
                     mandatory |= 2;
                  } else {
                     illegal |= 2;
                  }
               }
            } else {
               illegal |= 2;
            }

            if(y - 1 >= 0) {
               if((neighbour = cells[x][y - 1]) != null) {
                  if(neighbour.hasExit(8)) {
                     mandatory |= 4;
                  } else {
                     illegal |= 4;
                  }
               }
            } else {
               illegal |= 4;
            }

            if(y + 1 < cells[x].length) {
               if((neighbour = cells[x][y + 1]) != null) {
                  if(neighbour.hasExit(4)) {
                     mandatory |= 8;
                  } else {
                     illegal |= 8;
                  }
               }
            } else {
               illegal |= 8;
            }
         }

         System.out.println("At " + x + "," + y + " mandatory = " + mandatory + " illegal " + illegal);
         MapPiece chosen = builder.chooseFittingPiece(mandatory, illegal);
         cells[x][y] = chosen;
         System.out.println("Map piece at " + x + "," + y + " is:\n" + chosen);
         placed = chosen != null;
      } else {
         placed = false;
      }

      if(placed) {
         MapPiece current;
         // Reads back the piece just stored; the recursive calls for earlier exits may fill other
         // cells but never this one.
         if((current = grid[column][row]).hasExit(4)) {
            this.fillCell(grid, column, row - 1);
         }

         if(current.hasExit(8)) {
            this.fillCell(grid, column, row + 1);
         }

         if(current.hasExit(1)) {
            this.fillCell(grid, column - 1, row);
         }

         if(current.hasExit(2)) {
            this.fillCell(grid, column + 1, row);
         }
      }

   }

   // Weighted random choice among the pieces whose exits match
   private final MapPiece chooseFittingPiece(int required, int forbidden) {
      MapPiece result = null;
      int totalRarity = 0;

      for(int i = this.allPieces.size() - 1; i >= 0; --i) {
         MapPiece candidate;
         int exits = (candidate = (MapPiece)this.allPieces.elementAt(i)).getExits();
         int weight = candidate.getRarity();
         // A piece matches when it has every required exit and none of the forbidden ones; pieces
         // with rarity 0 or less are never picked, and with no match the result stays null.
         if((exits & required) == required && (exits & forbidden) == 0 && weight > 0) {
            totalRarity += weight;
            // Single-pass weighted pick: each matching piece adds its rarity to the running total
            // and replaces the current choice when a draw from 1 to that total is at most its
            // rarity. With matching weights 2 then 3, the first piece is taken at total 2, then
            // replaced when the draw from 1 to 5 is 1 to 3, giving 2/5 and 3/5 for a uniform draw.
            if(this.random.nextInRange(1, totalRarity) <= weight) {
               result = candidate;
            }
         }
      }

      return result;
   }

   /**
    * Linear search over the key/value pairs, returning 0 when the key is absent. A byte key is
    * compared with the char by value, so only keys 0 to 127 can ever match.
    */
   private final byte lookupByte(char key) {
      for(int i = 0; i < this.lookupTable.length >> 1; ++i) {
         if(this.lookupTable[i << 1] == key) {
            return this.lookupTable[(i << 1) + 1];
         }
      }

      return 0;
   }

   public final Position build(Level map) {
      map.setDefaultTiles(this.lookupByte('.'), this.lookupByte('#'));
      this.firstPlacement = true;
      // Integer division: with 5x7 pieces the grid is 8 columns by 3 rows, and any leftover area
      // is not written here.
      int columns = 43 / this.width;
      int rows = 21 / this.height;
      MapPiece[][] grid = new MapPiece[columns][rows];

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            grid[column][row] = null;
         }
      }

      // Starts at the middle cell, for example column 4, row 1 of an 8x3 grid.
      this.fillCell(grid, columns >> 1, rows >> 1);
      String layout = "";
      byte tile = 0;
      MapPiece piece = null;

      // Walks each row of pieces, then each tile row inside them, then across every piece in that
      // row, so tiles are written in full map rows at column * width + x, row * height + y.
      for(int row = 0; row < grid[0].length; ++row) {
         for(int y = 0; y < this.height; ++y) {
            for(int column = 0; column < grid.length; ++column) {
               piece = grid[column][row];

               for(int x = 0; x < this.width; ++x) {
                  if(piece != null) {
                     char tileChar;
                     // '?' becomes a random floor, monster or treasure tile
                     if((tileChar = (char)piece.tileAt(x, y)) == 63) {
                        // If the draw is uniform, each of the 8 characters is equally likely, so
                        // floor comes up 3 times in 8.
                        tileChar = "...Mm$€£".charAt(RandomUtil.nextInRange(0, "...Mm$€£".length() - 1));
                     }

                     if(tileChar == 43) {
                        tile = ItemFactory.doorTile();
                     } else {
                        CreatureTemplate template;
                        // 'M' and 'm' put floor down and try to place a creature picked with
                        // argument 3 or 0. '$', '€' and '£' put floor down under an item made at
                        // depth + 3, + 1 or + 0, with last argument 20, 10 or 0.
                        if(tileChar == 77) {
                           tile = this.lookupByte('.');
                           if((template = ItemFactory.pickCreature(map, 3)) != null) {
                              map.placeCreature(new Monster(template), (byte)(column * this.width + x), (byte)(row * this.height + y));
                           }
                        } else if(tileChar == 109) {
                           tile = this.lookupByte('.');
                           if((template = ItemFactory.pickCreature(map, 0)) != null) {
                              map.placeCreature(new Monster(template), (byte)(column * this.width + x), (byte)(row * this.height + y));
                           }
                        } else if(tileChar == 36) {
                           tile = this.lookupByte('.');
                           map.placeItem(ItemFactory.createItem(map.getDepth() + 3, map.getTheme(), 20), (byte)(column * this.width + x), (byte)(row * this.height + y));
                        } else if(tileChar == 8364) {
                           tile = this.lookupByte('.');
                           map.placeItem(ItemFactory.createItem(map.getDepth() + 1, map.getTheme(), 10), (byte)(column * this.width + x), (byte)(row * this.height + y));
                        } else if(tileChar == 163) {
                           tile = this.lookupByte('.');
                           map.placeItem(ItemFactory.createItem(map.getDepth(), map.getTheme(), 0), (byte)(column * this.width + x), (byte)(row * this.height + y));
                        } else {
                           tile = this.lookupByte(tileChar);
                        }
                     }

                     layout = layout + (char)piece.tileAt(x, y);
                  } else {
                     // A cell the flood never reached is filled entirely with the '#' tile.
                     layout = layout + "X";
                     tile = this.lookupByte('#');
                  }

                  map.setTile(column * this.width + x, row * this.height + y, tile);
               }
            }

            layout = layout + "\n";
         }
      }

      return map.findRandomOpenTile();
   }
}
