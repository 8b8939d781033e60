package com.game;

/**
 * The party's bag: row 0 medicines, row 1 equipment, row 2 materials, twelve stacks a row. A
 * stack holds one id, at most 99 units; id 0 is an empty slot.
 */
public final class Inventory
{
	public byte[][] ids = new byte[3][12];
	public byte[][] counts = new byte[3][12];

	public final void addItem(int id)
	{
		add(0, id);
	}

	public final void addEquipment(int id)
	{
		add(1, id);
	}

	public final void addMaterial(int id)
	{
		add(2, id);
	}

	public final void useMedicine(int id)
	{
		remove(0, id);
	}

	public final void removeEquipment(int id)
	{
		remove(1, id);
	}

	public final void removeMaterial(int id)
	{
		remove(2, id);
	}

	/**
	 * One unit onto the first stack of id with room, else into the first empty slot. A full row
	 * takes nothing.
	 */
	private void add(int row, int id)
	{
		int free = -1;
		for (int i = 0; i < this.ids[row].length; i++)
		{
			if (this.ids[row][i] == id && this.counts[row][i] < 99)
			{
				this.counts[row][i]++;
				return;
			}
			if (this.ids[row][i] == 0 && free < 0)
				free = i;
		}
		if (free >= 0)
		{
			this.ids[row][free] = (byte) id;
			this.counts[row][free] = 1;
		}
	}

	/**
	 * One unit off the first stack of id; the slot empties with its last unit.
	 */
	private void remove(int row, int id)
	{
		for (int i = 0; i < this.ids[row].length; i++)
		{
			if (this.ids[row][i] == id)
			{
				this.counts[row][i]--;
				if (this.counts[row][i] == 0)
					this.ids[row][i] = 0;
				return;
			}
		}
	}

	public final String getName(int row, int slot)
	{
		if (this.ids[row][slot] == 0)
			return null;
		if (row == 1)
			return GameData.equipmentTable.get(this.ids[row][slot]).name;
		return (row == 0 ? GameData.medicineTable : GameData.materialTable).get(this.ids[row][slot]).name;
	}

	public final int getIcon(int row, int slot)
	{
		if (row == 1)
			return GameData.equipmentTable.get(this.ids[row][slot]).icon;
		return (row == 0 ? GameData.medicineTable : GameData.materialTable).get(this.ids[row][slot]).icon;
	}
}
